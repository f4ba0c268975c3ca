/*
 * A plain bean for one price of a packing unit, with its id, its unit price and the time it takes
 * effect. unitprice is boxed, so a price may be missing (null), and validfrom is in epoch
 * milliseconds.
 */
package com.tormetra.base.pojo;

/**
 * The price of one unit of a packing unit, valid from a point in time.
 */
public class Price {

    private long id;

    private long packingunit_id;

    /**
     * Gross price in the principal's currency.
     */
    private Double unitprice;

    /**
     * Ms UTC.
     */
    private long validfrom;

    public Price() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPackingunit_id() {
        return packingunit_id;
    }

    public void setPackingunit_id(long packingunit_id) {
        this.packingunit_id = packingunit_id;
    }

    public Double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(Double unitprice) {
        this.unitprice = unitprice;
    }

    public long getValidfrom() {
        return validfrom;
    }

    public void setValidfrom(long validfrom) {
        this.validfrom = validfrom;
    }
}
