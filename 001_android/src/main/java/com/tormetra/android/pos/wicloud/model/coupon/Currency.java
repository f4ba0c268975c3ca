/*
 * Gson-filled element of the assigned currencies list. Its id is the value that createCoupon sends
 * as currencyId.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

/**
 * A currency a coupon is paid in (e.g. loyalty points, internal code "PTS"; none, "-").
 */
public class Currency {

    private String id;

    private String internalCode;

    public String getId() {
        return id;
    }

    public String getInternalCode() {
        return internalCode;
    }
}
