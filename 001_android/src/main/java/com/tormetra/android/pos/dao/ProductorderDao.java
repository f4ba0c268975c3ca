package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Productorder;

import javax.inject.Inject;

/**
 * Reads the productorder table.
 */
public class ProductorderDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public ProductorderDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The order with the highest receipt number that the cashbook's cashdesk began from the
     * cashbook's start on, and before the start of the following cashbook if there is one; null
     * when there is no such order.
     */
    public Productorder getLastProductorderForCashbookCorrection(Cashbook cashbook, Cashbook followingCashbook) {
        if (followingCashbook == null) {
            return sqlHelper.selectFirst(Productorder.class, "cashdesk_id = ? AND orderbegin >= ?", "receiptnumber DESC",
                    String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()));
        }
        return sqlHelper.selectFirst(Productorder.class, "cashdesk_id = ? AND orderbegin >= ? AND orderbegin < ?",
                "receiptnumber DESC", String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()),
                String.valueOf(followingCashbook.getStarttime()));
    }
}
