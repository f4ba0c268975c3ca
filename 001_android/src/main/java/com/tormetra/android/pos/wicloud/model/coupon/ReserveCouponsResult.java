/*
 * The lists start empty, so when Gson finds a key missing from the answer, the getters return an
 * empty list instead of null.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons reserved for an order and those that could not be.
 */
public class ReserveCouponsResult {

    private List<String> reservedCouponIds = new ArrayList<>();

    private List<FailedCoupon> failedCoupons = new ArrayList<>();

    public List<String> getReservedCouponIds() {
        return reservedCouponIds;
    }

    public List<FailedCoupon> getFailedCoupons() {
        return failedCoupons;
    }
}
