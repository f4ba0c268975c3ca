/*
 * Data holder that Gson fills from the coupon answers. It is Serializable so that it can travel in
 * a fragment's argument bundle, which is why SalesUnit must be Serializable too.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon of the wicloud coupon service: its id, the code printed for the customer, what it is
 * worth, what it cost in loyalty coins and the products it is for (its template's purpose sales
 * units, none for any).
 */
public class Coupon implements Serializable {

    private String id;

    private String couponCode;

    private String name;

    /**
     * A boxed Double, so a missing value stays null rather than becoming 0.
     */
    private Double value;

    /**
     * A primitive int, so a missing coinsValue reads as 0.
     */
    private int coinsValue;

    /**
     * Null when the answer leaves the key out. Gson fills it with an ArrayList, so the coupon
     * stays serializable.
     */
    private List<SalesUnit> purposeSalesUnits;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public int getCoinsValue() {
        return coinsValue;
    }

    public List<SalesUnit> getPurposeSalesUnits() {
        return purposeSalesUnits;
    }
}
