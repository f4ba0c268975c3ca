/*
 * Picks the unit price valid at call time for a packing unit from the price rows, through the
 * shared open helper.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Price;

import javax.inject.Inject;

/**
 * The prices of the packing units.
 */
public class PriceRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PriceRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The unit price valid now: of the prices already valid, the one valid from the latest; null
     * without one.
     */
    public Double getUnitprice(long packingunitId) {
        // Rows with a future validfrom are excluded. For example, rows valid from 1000 and 2000
        // read at time 1500 give the 1000 row, and read at 2500 give the 2000 row. The current
        // time is bound as a string.
        Price price = sqlHelper.selectFirst(Price.class, "packingunit_id = ? AND validfrom <= ?", "validfrom DESC",
                String.valueOf(packingunitId), String.valueOf(System.currentTimeMillis()));
        // The Double stays boxed, so a missing price reaches the caller as null rather than 0.
        return price != null ? price.getUnitprice() : null;
    }
}
