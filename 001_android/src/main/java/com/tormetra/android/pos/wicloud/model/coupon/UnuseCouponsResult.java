/*
 * Gson-filled answer of coupon/unuse. A missing unusedCouponIds key leaves the initial empty list,
 * not null.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons made usable again.
 */
public class UnuseCouponsResult {

    private List<String> unusedCouponIds = new ArrayList<>();

    public List<String> getUnusedCouponIds() {
        return unusedCouponIds;
    }
}
