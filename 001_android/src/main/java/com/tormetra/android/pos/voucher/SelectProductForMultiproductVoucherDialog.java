package com.tormetra.android.pos.voucher;

import androidx.fragment.app.DialogFragment;

import com.tormetra.android.pos.wicloud.model.coupon.Coupon;

/**
 * Asks which product a single-purpose voucher is for.
 */
public class SelectProductForMultiproductVoucherDialog extends DialogFragment {

    public static SelectProductForMultiproductVoucherDialog newInstance(Coupon coupon) {
        return new SelectProductForMultiproductVoucherDialog();
    }
}
