package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Paymenttype;

import javax.inject.Inject;

/**
 * Reads the paymenttype table.
 */
public class PaymenttypeDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PaymenttypeDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no payment type has this id.
     */
    public Paymenttype getObjectById(long id) {
        return sqlHelper.select(Paymenttype.class, id);
    }
}
