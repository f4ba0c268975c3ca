/*
 * Gson-filled element of the coupon templates list. Unlike Coupon it is not Serializable, and its
 * coinsValue reads as 0 when the answer leaves the key out.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

import java.util.List;

/**
 * A kind of coupon the customer can be given (a "Prämie"), with the sales units it may be
 * redeemed for.
 */
public class CouponTemplate {

    private String id;

    private String name;

    private int coinsValue;

    private List<SalesUnit> purposeSalesUnits;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoinsValue() {
        return coinsValue;
    }

    public List<SalesUnit> getPurposeSalesUnits() {
        return purposeSalesUnits;
    }
}
