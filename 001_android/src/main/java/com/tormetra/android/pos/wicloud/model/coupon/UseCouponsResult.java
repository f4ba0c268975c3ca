/*
 * Gson-filled answer of coupon/use. A missing usedCouponIds key leaves the initial empty list.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons marked as used.
 */
public class UseCouponsResult {

    private List<String> usedCouponIds = new ArrayList<>();

    public List<String> getUsedCouponIds() {
        return usedCouponIds;
    }
}
