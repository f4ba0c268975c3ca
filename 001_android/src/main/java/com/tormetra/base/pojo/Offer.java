/*
 * A special offer made of a type id, the Price it sells at and a list of Offergroup entries, each
 * of which holds Offeritem packing units with quantities. The lists are whatever the caller sets;
 * the class neither copies nor checks them, and offergroups is null until set.
 */
package com.tormetra.base.pojo;

import java.util.List;

/**
 * A special offer: its type (1 = special price), the price it sells at and the groups of packing
 * units it applies to.
 */
public class Offer {

    private long id;

    private long offertype_id;

    /**
     * An embedded Price object rather than an id, so it travels with the offer.
     */
    private Price price;

    private List<Offergroup> offergroups;

    public Offer() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOffertype_id() {
        return offertype_id;
    }

    public void setOffertype_id(long offertype_id) {
        this.offertype_id = offertype_id;
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public List<Offergroup> getOffergroups() {
        return offergroups;
    }

    public void setOffergroups(List<Offergroup> offergroups) {
        this.offergroups = offergroups;
    }
}
