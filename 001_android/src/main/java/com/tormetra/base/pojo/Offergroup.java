/*
 * Wraps the list of Offeritem entries of one offer group; the list is null until setOfferitems is
 * called.
 */
package com.tormetra.base.pojo;

import java.util.List;

/**
 * A group of items of an offer.
 */
public class Offergroup {

    private List<Offeritem> offeritems;

    public Offergroup() {
    }

    public List<Offeritem> getOfferitems() {
        return offeritems;
    }

    public void setOfferitems(List<Offeritem> offeritems) {
        this.offeritems = offeritems;
    }
}
