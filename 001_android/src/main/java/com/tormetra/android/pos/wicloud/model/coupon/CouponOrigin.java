/*
 * The ordinal is what gets stored, so reordering the constants or inserting one before the last
 * changes the meaning of values already stored.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

/**
 * Where a voucher comes from: sold at the till (WICASH) or issued by the wicloud coupon service.
 * The ordinal is stored as the voucher origin of order items and vouchers.
 */
public enum CouponOrigin {
    WICASH,
    COUPON_SERVICE
}
