package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

import com.tormetra.android.pos.wicloud.model.coupon.Coupon;

/**
 * The coupons of the loyalty card, to use one.
 */
public class LoyaltyCardCouponDialog extends DialogFragment {

    public static final String FRAGTAG = "loyalty_card_coupon_dialog";

    public interface LoyaltyCardCouponDialogListener {
        void onUseCouponButtonClicked(Coupon coupon);
    }
}
