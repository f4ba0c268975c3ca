/*
 * Exposes the id and tag of a card payment provider; the active flag has no getter here.
 */
package com.tormetra.base.pojo;

/**
 * A card payment provider of the shop: its tag ("default" for an external EC terminal, "sumup")
 * and whether it is the active one.
 */
public class Paymentserviceprovider {

    private long id;

    private String tag;

    private boolean active;

    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }
}
