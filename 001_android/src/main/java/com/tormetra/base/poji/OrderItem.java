/*
 * Lets basket code ask each line whether it already holds a packing unit, so a product can be
 * matched to its line.
 */
package com.tormetra.base.poji;

/**
 * A line of the basket, as far as finding a line to add to goes.
 */
public interface OrderItem {

    /**
     * Whether this line is an uncancelled line of the given packing unit.
     */
    boolean isAlreadyInBasket(long packingunitId);

    String getProductname();
}
