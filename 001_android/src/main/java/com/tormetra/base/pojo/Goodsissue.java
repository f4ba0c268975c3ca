/*
 * One removal of goods from a location's stock, naming the packing unit, the quantity, the date, a
 * discount id and the person who made it. Only location_id can be read back; the other fields are
 * set and then passed on as a whole.
 */
package com.tormetra.base.pojo;

/**
 * Goods taken from the location's stock without a sale (Warenentnahme).
 */
public class Goodsissue {

    private long id;

    private long packingunit_id;

    /**
     * A primitive long, so a removal without a discount carries 0 rather than null.
     */
    private long discount_id;

    private double quantity;

    /**
     * Ms UTC.
     */
    private long issuedate;

    private long location_id;

    /**
     * Boxed, so the creator may be left null.
     */
    private Long creator_person_id;

    public void setPackingunit_id(long packingunit_id) {
        this.packingunit_id = packingunit_id;
    }

    public void setDiscount_id(long discount_id) {
        this.discount_id = discount_id;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setIssuedate(long issuedate) {
        this.issuedate = issuedate;
    }

    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public void setCreator_person_id(Long creator_person_id) {
        this.creator_person_id = creator_person_id;
    }
}
