/*
 * Declares only the listener through which a hosting activity receives a product quantity, with
 * self-picker amount, order item, preorder flag and pack count, or is told the entry was skipped.
 */
package com.tormetra.android.pos.view.fragments.enteramount;

import com.tormetra.base.pojo.Productviewgroupitem;

/**
 * Asks for the quantity of a product.
 */
public class ProductEnterAmountFragment {

    public interface ProductEnterAmountFragmentListener {
        void onProductEnterAmountPositivBtnClicked(Double amount, Double selfpickerAmount, Long productorderItemId,
                                                   boolean isPreorder, Double packCount,
                                                   Productviewgroupitem productviewgroupitem);

        void onSkipBtn(boolean isPreorder, Long productorderItemId);
    }
}
