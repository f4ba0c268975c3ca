/*
 * Holds the stock of one packing unit at one location. The ids can only be written here, while the
 * quantity can be read and set.
 */
package com.tormetra.base.pojo;

/**
 * The stock of a packing unit at a location, in its base unit.
 */
public class LocationStock {

    private long id;

    private long location_id;

    private long packingunit_id;

    /**
     * A double, so fractional amounts such as 1.25 of the base unit fit.
     */
    private double quantity;

    public double getQuantity() {
        return quantity;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public void setPackingunit_id(long packingunit_id) {
        this.packingunit_id = packingunit_id;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
