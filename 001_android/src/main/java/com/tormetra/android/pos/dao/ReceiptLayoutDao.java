/*
 * Reads the receipt layout for a location through the shared SQLite helper.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Receiptlayout;

import javax.inject.Inject;

/**
 * Reads the receiptlayout table.
 */
public class ReceiptLayoutDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public ReceiptLayoutDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The location's receipt layout; null while it has none.
     */
    public Receiptlayout getReceiptLayoutByLocationId(long locationId) {
        // With several layouts for one location, id ASC returns the one with the lowest id.
        return sqlHelper.selectFirst(Receiptlayout.class, "location_id = ?", "id ASC", String.valueOf(locationId));
    }
}
