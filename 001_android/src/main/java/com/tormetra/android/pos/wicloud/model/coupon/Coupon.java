package com.tormetra.android.pos.wicloud.model.coupon;

import java.io.Serializable;

/**
 * A coupon of the wicloud coupon service: its id, the code printed for the customer, what it is
 * worth and what it cost in loyalty coins.
 */
public class Coupon implements Serializable {

    private String id;

    private String couponCode;

    private String name;

    private Double value;

    private int coinsValue;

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
}
