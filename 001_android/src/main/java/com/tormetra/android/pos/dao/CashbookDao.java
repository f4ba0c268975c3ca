package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashbook;

import javax.inject.Inject;

/**
 * Reads and writes the cashbook table.
 */
public class CashbookDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashbookDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The cashbook that started first, of any cashdesk; null while there is none.
     */
    public Cashbook getFirstCashbookByStarttime() {
        return sqlHelper.selectFirst(Cashbook.class, null, "starttime ASC");
    }
}
