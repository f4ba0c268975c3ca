package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashdesknumberstate;

import javax.inject.Inject;

/**
 * Reads and writes the cashdesknumberstate table.
 */
public class CashdesknumberstateDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashdesknumberstateDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Writes the number state; a new one gets its id here.
     */
    public void save(Cashdesknumberstate cashdesknumberstate) {
        sqlHelper.update(cashdesknumberstate);
    }

    public void delete(long id) {
        sqlHelper.delete(Cashdesknumberstate.class, id);
    }
}
