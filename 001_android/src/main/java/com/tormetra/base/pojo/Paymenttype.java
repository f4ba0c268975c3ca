/*
 * A plain bean for a payment type row: its id, its display text and the cash flag, all read and
 * written through getters and setters.
 */
package com.tormetra.base.pojo;

/**
 * A way of paying (Bar, EC-Karte).
 */
public class Paymenttype {

    private long id;

    private String description;

    /**
     * Paid in cash: goes into the cash drawer.
     */
    private boolean cash;

    public Paymenttype() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCash() {
        return cash;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }
}
