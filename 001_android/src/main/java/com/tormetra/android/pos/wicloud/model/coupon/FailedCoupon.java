/*
 * Gson-filled element of failedCoupons in the reserve answer. Its coupon carries only the id and
 * couponCode there.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

/**
 * A coupon that could not be reserved, with the reason.
 */
public class FailedCoupon {

    private Coupon coupon;

    private String message;

    public FailedCoupon(Coupon coupon, String message) {
        this.coupon = coupon;
        this.message = message;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
