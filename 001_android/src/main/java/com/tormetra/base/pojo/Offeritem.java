/*
 * Pairs a packing unit id with a signed quantity: 2.0 means two are bought, -1.0 means one is
 * given.
 */
package com.tormetra.base.pojo;

/**
 * One packing unit of an offer group; a quantity of 0 or more is bought, a negative one is given.
 */
public class Offeritem {

    private long packingunit_id;

    private double quantity;

    public Offeritem() {
    }

    public long getPackingunit_id() {
        return packingunit_id;
    }

    public void setPackingunit_id(long packingunit_id) {
        this.packingunit_id = packingunit_id;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
