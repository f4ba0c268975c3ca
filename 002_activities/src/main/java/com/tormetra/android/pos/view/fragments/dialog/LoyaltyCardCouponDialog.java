/*
 * Lists the coupon templates that the points of the basket's customer card can pay for, and buys
 * the one tapped, handing the bought coupon to the hosting activity. The templates arrive
 * asynchronously from the loyalty card view model, so the dialog is created with an empty adapter
 * that is filled later on the UI thread. The affordable list and the adapter are filled in the
 * same loop, so a tapped row's index picks the matching template. Buying also completes off the UI
 * thread and comes back to it before the listener or the error toast runs.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.BasketViewModel;
import com.tormetra.android.pos.viewmodel.LoyaltyCardActivityViewModel;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.CouponTemplate;
import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons the points of the basket's loyalty card buy, to use one.
 */
public class LoyaltyCardCouponDialog extends DialogFragment {

    public static final String FRAGTAG = "loyalty_card_coupon_dialog";

    public interface LoyaltyCardCouponDialogListener {
        void onUseCouponButtonClicked(Coupon coupon);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LoyaltyCardActivityViewModel model = new ViewModelProvider(requireActivity()).get(LoyaltyCardActivityViewModel.class);
        CustomerCard card = new ViewModelProvider(requireActivity()).get(BasketViewModel.class).getCustomerCard();
        LoyaltyCardCouponDialogListener listener = (LoyaltyCardCouponDialogListener) activity;
        List<CouponTemplate> affordable = new ArrayList<>();
        ArrayAdapter<String> names = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        // ArrayAdapter.add notifies the list view, so the rows appear once this runs, even though
        // the dialog is already showing.
        model.getCouponTemplates().thenAccept(templates -> activity.runOnUiThread(() -> {
            for (CouponTemplate template : templates) {
                // A template is affordable when it costs no more than the card's points: with 120
                // points, one at 100 is listed and one at 150 is not.
                if (template.getCoinsValue() <= card.getCoins()) {
                    affordable.add(template);
                    names.add(template.getName() + " (" + template.getCoinsValue() + " Punkte)");
                }
            }
        }));
        return new AlertDialog.Builder(activity)
                .setTitle("Bonuskarte " + card.getCardnumber() + ": " + card.getCoins() + " Punkte")
                .setAdapter(names, (d, which) -> model.buyCoupon(affordable.get(which), card).whenComplete((coupon, e) ->
                        activity.runOnUiThread(() -> {
                            // A null coupon means the purchase failed, and the view model turns
                            // the exception into the message shown.
                            if (coupon != null) {
                                listener.onUseCouponButtonClicked(coupon);
                            } else {
                                Toast.makeText(activity, model.getErrorMessage(e), Toast.LENGTH_LONG).show();
                            }
                        })))
                .setNegativeButton("Schließen", null)
                .create();
    }
}
