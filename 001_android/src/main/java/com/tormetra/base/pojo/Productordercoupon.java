/*
 * Queue entry for an order whose coupons still need a remote update. state says which way (use or
 * unuse), lasterror keeps the last failure text, and the order object is attached in memory for
 * whoever sends it. The state column holds the int from State.getId, not the enum itself, so
 * callers convert both ways.
 */
package com.tormetra.base.pojo;

/**
 * An order whose coupons still have to be marked as used (or unused again) at wicloud, kept
 * until that succeeds; lasterror holds the last failure.
 */
public class Productordercoupon {

    /**
     * The stored ids are 1 and 2 from getId, not ordinal(), so reordering the constants leaves
     * stored rows valid.
     */
    public enum State {
        USE_NEEDED(1),
        UNUSE_NEEDED(2);

        private final int id;

        State(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private long id;

    private long productorder_id;

    /**
     * Holds State.getId(), 1 or 2; the default 0 matches no State.
     */
    private int state;

    private String lasterror;

    /**
     * The order with its items; not stored.
     */
    private Productorder productorder;

    public Productordercoupon() {
    }

    public long getId() {
        return id;
    }

    public long getProductorder_id() {
        return productorder_id;
    }

    public void setProductorder_id(long productorder_id) {
        this.productorder_id = productorder_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLasterror() {
        return lasterror;
    }

    public void setLasterror(String lasterror) {
        this.lasterror = lasterror;
    }

    public Productorder getProductorder() {
        return productorder;
    }

    public void setProductorder(Productorder productorder) {
        this.productorder = productorder;
    }
}
