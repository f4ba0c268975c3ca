/*
 * Request item only: it has no getters, and Gson writes its private final fields by reflection
 * when useCoupons or unuseCoupons serialise the list. A null locationId or cashdeskId is left out
 * of the JSON.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

/**
 * One coupon to mark as used, or as unused again, with the receipt and till it was redeemed at.
 */
public class CouponUsageInput {

    private final String couponId;

    private final Long locationId;

    private final Long cashdeskId;

    private final long receiptnumber;

    public CouponUsageInput(String couponId, Long locationId, Long cashdeskId, long receiptnumber) {
        this.couponId = couponId;
        this.locationId = locationId;
        this.cashdeskId = cashdeskId;
        this.receiptnumber = receiptnumber;
    }
}
