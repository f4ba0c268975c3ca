/*
 * Reads and writes LocationStock rows, keyed by packing unit and location, through the open
 * helper. Both public methods use the private lookup. The stock check uses the device's location
 * from preferences, while the reduction takes the location as an argument.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.LocationStock;
import com.tormetra.base.pojo.Packingunit;

import javax.inject.Inject;

/**
 * The stock of the packing units at the locations.
 */
public class LocationStockRepository {

    private final WiSQLiteOpenHelper sqlHelper;
    private final WicashPreferencesRepository preferencesRepository;

    @Inject
    public LocationStockRepository(WiSQLiteOpenHelper sqlHelper, WicashPreferencesRepository preferencesRepository) {
        this.sqlHelper = sqlHelper;
        this.preferencesRepository = preferencesRepository;
    }

    /**
     * Both ids are bound as strings to the two placeholders. No ordering is given, so if several
     * rows match, the query does not choose among them.
     */
    private LocationStock getStock(long packingunitId, long locationId) {
        return sqlHelper.selectFirst(LocationStock.class, "packingunit_id = ? AND location_id = ?", null,
                String.valueOf(packingunitId), String.valueOf(locationId));
    }

    /**
     * Whether the device's location holds more than nothing of the packing unit.
     */
    public boolean isInStock(long packingunitId) {
        LocationStock stock = getStock(packingunitId, preferencesRepository.getLocationId());
        // Both a missing row and a quantity of exactly 0 count as out of stock, and so does a
        // negative quantity left by overselling.
        return stock != null && stock.getQuantity() > 0;
    }

    /**
     * Takes the amount, times the quantity factor of the packing unit's base unit when one is
     * given, from the location's stock; a packing unit without stock there goes below zero.
     */
    public void reduceStockWithBaseunitConversion(long packingunitId, double amount, Packingunit inventoryPackingunit,
                                                  Double quantityfactor, long locationId) {
        LocationStock stock = getStock(packingunitId, locationId);
        if (stock == null) {
            stock = new LocationStock();
            stock.setPackingunit_id(packingunitId);
            stock.setLocation_id(locationId);
        }
        // Worked example: amount 2 with quantityfactor 6 takes 12 off, so a quantity of 10 becomes
        // -2. A null factor counts as 1, so amount 2 then takes 2.
        stock.setQuantity(stock.getQuantity() - amount * (quantityfactor != null ? quantityfactor : 1d));
        // The same update call writes both a row found above and one built in memory when none was
        // found.
        sqlHelper.update(stock);
    }
}
