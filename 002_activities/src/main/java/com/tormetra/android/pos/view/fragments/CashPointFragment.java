/*
 * Defines the contract between the till fragments and their activity. The activity implements
 * CashPointFragmentListener and receives basket taps, numpad amounts, grid taps and the till's
 * other requests. Each concrete till exposes its basket fragment so the activity can read and
 * change it.
 */
package com.tormetra.android.pos.view.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Productviewgroupitem;

/**
 * The till's own view: the product grid beside the basket.
 */
public abstract class CashPointFragment extends Fragment {

    public static final String FRAGTAG = "cash_point_fragment";

    public interface CashPointFragmentListener {
        void onBasketItemClick(boolean isEditFragmentVisible, int pos);

        void numPadEnter(Double amount);

        void onCashPointGridItemClicked(boolean isFinishBuyBtnVisible, String numpadText, boolean isPreorder,
                                        Productviewgroupitem productviewgroupitem);

        void showNewPreorderDialog();

        void showProductorderHistoryFragment(Bundle bundle);

        void removeBasketItem(int pos, boolean isFromProductorderHistory);

        void onFinishPreorderBtn();

        void removeDiscount(Productorderitem item);

        void showPasswordDialog(boolean isCreateCashtransit, boolean isPrint, String tag, String amountText);
    }

    public abstract BasketFragment getCashpointBasketFragment();
}
