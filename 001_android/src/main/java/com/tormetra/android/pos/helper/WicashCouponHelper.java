/*
 * Converts between till orders and wicloud coupon models in both directions. The usage inputs come
 * from the order's items grouped by voucher id and limited to coupons of the coupon-service
 * origin, with one input per group. The location and cash desk come from the preferences for
 * orders in progress, or from the order itself for a stored order coupon. The origin is stored as
 * the enum's ordinal, so the order of the CouponOrigin constants fixes the stored values.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.pos.exception.CouponException;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.CouponOrigin;
import com.tormetra.android.pos.wicloud.model.coupon.CouponUsageInput;
import com.tormetra.android.pos.wicloud.model.coupon.Currency;
import com.tormetra.android.pos.wicloud.model.coupon.FailedCoupon;
import com.tormetra.android.pos.wicloud.model.coupon.ReserveCouponsResult;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productordercancellation;
import com.tormetra.base.pojo.Productordercoupon;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.voucher.Voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java9.util.concurrent.CompletionException;

/**
 * Builds the wicloud coupon requests from orders and turns the answers into what the till shows.
 */
public class WicashCouponHelper {

    /**
     * The message of the CouponException behind the failure, else the failure's own message.
     */
    public String getErrorMessage(Throwable exception) {
        Throwable cause = exception;
        // Unwraps nested CompletionExceptions until a cause is not one or has no cause of its own,
        // so a CouponException thrown inside a future is found.
        while (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        if (cause instanceof CouponException) {
            return cause.getMessage();
        }
        // Any failure that is not a CouponException, such as an IOException, gets the wicloud
        // connection prefix.
        return "Fehler bei der Verbindung zu wicloud: " + cause.getMessage();
    }

    /**
     * Null when none of the currencies has the internal code.
     */
    public Currency getCurrencyByInternalCode(List<Currency> currencies, String internalCode) {
        for (Currency currency : currencies) {
            // Compared as internalCode.equals, so a currency with a null code never matches.
            if (internalCode.equals(currency.getInternalCode())) {
                return currency;
            }
        }
        return null;
    }

    /**
     * Every coupon of the order as failed, with the message.
     */
    public ReserveCouponsResult toFailedReserveCouponsResult(Map<String, List<Productorderitem>> groupedProductorderitems, String message) {
        ReserveCouponsResult result = new ReserveCouponsResult();
        for (Map.Entry<String, List<Productorderitem>> entry : groupedProductorderitems.entrySet()) {
            Coupon coupon = new Coupon();
            coupon.setId(entry.getKey());
            // The code comes from the group's first item, so every group must hold at least one
            // item.
            coupon.setCouponCode(entry.getValue().get(0).getVouchercode());
            result.getFailedCoupons().add(new FailedCoupon(coupon, message));
        }
        return result;
    }

    public List<CouponUsageInput> toUseCouponInputs(Productorder order, WicashPreferencesRepository prefRepo) {
        return toInputs(order, prefRepo.getLocationId(), prefRepo.getCashdeskId());
    }

    public List<CouponUsageInput> toUseCouponInputs(Productordercoupon productordercoupon) {
        Productorder order = productordercoupon.getProductorder();
        // An order coupon without an order yields an empty list, so no usage is sent.
        return order == null ? new ArrayList<>() : toInputs(order, order.getLocation_id(), order.getCashdesk_id());
    }

    public List<CouponUsageInput> toUnuseCouponInputs(Productordercancellation productordercancellation, WicashPreferencesRepository prefRepo) {
        return toInputs(productordercancellation.getProductorder(), prefRepo.getLocationId(), prefRepo.getCashdeskId());
    }

    public List<CouponUsageInput> toUnuseCouponInputs(Productordercoupon productordercoupon) {
        // Using and releasing a stored order coupon build the same inputs; only the call they are
        // sent with differs.
        return toUseCouponInputs(productordercoupon);
    }

    /**
     * One input per coupon-service coupon the order's items redeem.
     */
    private List<CouponUsageInput> toInputs(Productorder order, Long locationId, Long cashdeskId) {
        List<CouponUsageInput> inputs = new ArrayList<>();
        // Keys are the voucher ids of items whose origin is the coupon service's ordinal; each id
        // gives one input, however many items redeem it.
        for (String couponId : order.getGroupedItemsByVoucherid(CouponOrigin.COUPON_SERVICE.ordinal()).keySet()) {
            inputs.add(new CouponUsageInput(couponId, locationId, cashdeskId, order.getReceiptnumber()));
        }
        return inputs;
    }

    public Coupon map(Voucher entity) {
        Coupon coupon = new Coupon();
        coupon.setId(entity.getVoucherid());
        coupon.setCouponCode(entity.getVouchercode());
        coupon.setName(entity.getName());
        coupon.setValue(entity.getValue());
        return coupon;
    }

    public Voucher map(Coupon coupon) {
        Voucher voucher = new Voucher();
        voucher.setVoucherid(coupon.getId());
        voucher.setVouchercode(coupon.getCouponCode());
        voucher.setName(coupon.getName());
        voucher.setValue(coupon.getValue());
        // Marks every coupon coming from wicloud as a coupon-service voucher, so toInputs picks up
        // its items later.
        voucher.setOrigin(CouponOrigin.COUPON_SERVICE.ordinal());
        return voucher;
    }
}
