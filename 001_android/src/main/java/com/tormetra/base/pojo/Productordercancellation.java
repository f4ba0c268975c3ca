/*
 * Pairs a cancellation id with the cancelled order object, which callers attach through
 * setProductorder before using it.
 */
package com.tormetra.base.pojo;

/**
 * The cancellation (Storno) of an order.
 */
public class Productordercancellation {

    private long id;

    /**
     * The cancelled order with its items; not stored.
     */
    private Productorder productorder;

    public Productordercancellation() {
    }

    public Productorder getProductorder() {
        return productorder;
    }

    public void setProductorder(Productorder productorder) {
        this.productorder = productorder;
    }
}
