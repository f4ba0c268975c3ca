/*
 * Only carries the callback interface. The voucher product dialog casts its host activity to it
 * and calls it with the picked product and the coupon.
 */
package com.tormetra.android.pos.voucher;

import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.base.pojo.Productviewgroupitem;

/**
 * The products a voucher can be used for, to choose one.
 */
public class SelectProductForMultiproductVoucherFragment {

    public interface SelectProductForMultipurposeVoucherFragmentListener {
        void onProductSelected(Productviewgroupitem productviewgroupitem, Coupon coupon);
    }
}
