/*
 * Asks for the price of a grid product and hands it to the hosting activity with the product item
 * and amount text given to newInstance. The dialog message is the packing unit's name followed by
 * the currency symbol in parentheses.
 */
package com.tormetra.android.pos.view.fragments.enteramount;

import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Productviewgroupitem;

/**
 * Asks for the price of a product sold at a price typed in.
 */
public class ManualPriceEnterAmountFragment extends EnterAmountFragment {

    public interface ManualPriceEnterAmountFragmentListener {
        void onManualPriceEnterAmountFragmentPositivBtnClicked(Double manualPrice, Productviewgroupitem item,
                                                               String amountText, Double selfpickerAmount,
                                                               Long productorderitemId, Long manualPriceVoucherId,
                                                               Long customerCardId);
    }

    private Productviewgroupitem productviewgroupitem;
    private String amountText;

    public static ManualPriceEnterAmountFragment newInstance(String title, Packingunit packingunit,
                                                             Productviewgroupitem productviewgroupitem, String amountText,
                                                             String currencySymbol, boolean isPreorder, boolean isVoucher,
                                                             Long manualPriceVoucherId, Long customerCardId) {
        ManualPriceEnterAmountFragment fragment = new ManualPriceEnterAmountFragment();
        fragment.title = title;
        // The packing unit is read here only for its name and is not kept.
        fragment.message = packingunit.getName() + " (" + currencySymbol + ")";
        fragment.productviewgroupitem = productviewgroupitem;
        fragment.amountText = amountText;
        return fragment;
    }

    @Override
    protected void onAmount(double amount, boolean neutral, String note) {
        ((ManualPriceEnterAmountFragmentListener) requireActivity()).onManualPriceEnterAmountFragmentPositivBtnClicked(
                amount, productviewgroupitem, amountText, null, null, null, null);
    }
}
