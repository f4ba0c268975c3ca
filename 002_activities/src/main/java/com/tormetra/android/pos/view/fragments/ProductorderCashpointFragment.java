/*
 * Builds the sales till with a child BasketFragment in the basket container. Beside it is a button
 * grid: the search and menu buttons first, then one per product from the activity-scoped
 * CashpointActivityViewModel. A product tap, from the grid or the search, takes the numpad text
 * from the basket, clears it, and passes it with the pay button's visibility to the activity
 * listener. Observers offer the online receipt for each newly saved order and remove the search
 * when the model says to hide it. While the fragment is resumed, a broadcast receiver either hides
 * the pay button or shows the new-basket check.
 */
package com.tormetra.android.pos.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.pos.cashdesk.SearchProductGridFragment;
import com.tormetra.android.pos.view.fragments.dialog.CreateGoodsissueDialogFragment;
import com.tormetra.android.pos.print.OnlineReceiptResendDialog;
import com.tormetra.android.pos.viewmodel.BasketViewModel;
import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;
import com.tormetra.android.wiegen.connect.R;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productviewgroupitem;

import java.util.function.Consumer;

/**
 * The till for sales: a button per product of the grid, the product search, the menu of the
 * till's other jobs, and the basket. Tapping a product hands
 * it with the numpad's text to the till; the new-basket check is shown when the till asks for it.
 */
public class ProductorderCashpointFragment extends CashPointFragment {

    /**
     * Set in onCreateView; read by the product taps, the receiver and getCashpointBasketFragment.
     */
    private BasketFragment basketFragment;
    /**
     * Compared by identity, so a redelivery of the same order object, as after the view is
     * recreated, does not offer its receipt again.
     */
    private Productorder lastOfferedOrder;

    public static ProductorderCashpointFragment newInstance() {
        return new ProductorderCashpointFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashpoint, container, false);
        // After a recreation the child fragment manager has already restored the basket, so a new
        // one is added only when none is found; commitNow adds it at once.
        basketFragment = (BasketFragment) getChildFragmentManager().findFragmentById(R.id.basket_container);
        if (basketFragment == null) {
            basketFragment = new BasketFragment();
            basketFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.basket_container, basketFragment).commitNow();
        }
        CashPointFragmentListener listener = (CashPointFragmentListener) requireActivity();
        GridLayout grid = view.findViewById(R.id.product_grid);
        CashpointActivityViewModel model = new ViewModelProvider(requireActivity()).get(CashpointActivityViewModel.class);
        Consumer<Productviewgroupitem> onProductClicked = item -> {
            String numpadText = basketFragment.getNumpadTextAsString();
            basketFragment.clearNumpad();
            // The third argument is false because this till is not the preorder flow.
            listener.onCashPointGridItemClicked(basketFragment.isFinishBuyBtnVisible(), numpadText, false, item);
        };
        Button search = new Button(requireContext());
        search.setText("Suche");
        // Each tap replaces any earlier search in the search container; the tag is how the hide
        // observer below finds it.
        search.setOnClickListener(v -> getChildFragmentManager().beginTransaction()
                .replace(R.id.search_container, SearchProductGridFragment.newInstance(onProductClicked), SearchProductGridFragment.FRAGTAG)
                .commitNow());
        grid.addView(search);
        Button menu = new Button(requireContext());
        menu.setText("Menü");
        menu.setOnClickListener(v -> Dialog.singleChoice(requireContext(), "Menü", MENU, choice -> onMenu(choice, model, listener)));
        grid.addView(menu);
        for (Productviewgroupitem item : model.getProductviewgroupitems()) {
            Button button = new Button(requireContext());
            button.setText(item.getName());
            button.setOnClickListener(v -> onProductClicked.accept(item));
            grid.addView(button);
        }
        // With online receipts, the receipt of each sale can be sent by e-mail.
        new ViewModelProvider(requireActivity()).get(BasketViewModel.class).getLastSavedOrder().observe(getViewLifecycleOwner(), order -> {
            if (order != lastOfferedOrder && model.isOnlineReceiptActive()) {
                lastOfferedOrder = order;
                model.getShowOnlineReceiptDialog().setValue(order);
            }
        });
        model.getShowSearchFragment().observe(getViewLifecycleOwner(), show -> {
            Fragment searchFragment = getChildFragmentManager().findFragmentByTag(SearchProductGridFragment.FRAGTAG);
            // Only false removes the search, and only when one is present; true changes nothing
            // here.
            if (!show && searchFragment != null) {
                getChildFragmentManager().beginTransaction().remove(searchFragment).commitNow();
            }
        });
        return view;
    }

    private static final String[] MENU = {"Einlage / Entnahme", "Zählprotokoll", "Warenentnahme", "X-Bon drucken",
            "X-Bon anzeigen", "E-Mail-Bon", "Online-Bons erneut senden", "Vorbestellung", "Verkaufshistorie", "Bonuskarte"};

    /**
     * The till's other jobs, chosen from the menu.
     */
    private void onMenu(String choice, CashpointActivityViewModel model, CashPointFragmentListener listener) {
        // The cases match the exact MENU texts, so renaming an entry there without renaming its
        // case here sends it to default.
        switch (choice) {
            case "Einlage / Entnahme":
                model.getShowCreateCashtransitDialog().setValue(true);
                break;
            case "Zählprotokoll":
                model.getShowCreateSafebagDialog().setValue(new Pair<>(true, model.getExpectedCash()));
                break;
            case "Warenentnahme":
                new CreateGoodsissueDialogFragment().show(getParentFragmentManager(), CreateGoodsissueDialogFragment.FRAGTAG);
                break;
            case "E-Mail-Bon":
                model.getShowOnlineReceiptDialog().setValue(
                        new ViewModelProvider(requireActivity()).get(BasketViewModel.class).getLastSavedOrder().getValue());
                break;
            case "Online-Bons erneut senden":
                OnlineReceiptResendDialog.show(requireContext(), model::resendOnlineReceiptsSince);
                break;
            case "Vorbestellung":
                listener.showNewPreorderDialog();
                break;
            case "Verkaufshistorie":
                listener.showProductorderHistoryFragment(new Bundle());
                break;
            case "Bonuskarte":
                model.getShowLoyaltyCardScanDialog().setValue(true);
                break;
            default:
                // Only the two X report entries reach here. "X-Bon drucken" ends with "drucken",
                // so it asks for a password with print true and tag "print"; "X-Bon anzeigen"
                // gives false and "show".
                listener.showPasswordDialog(false, choice.endsWith("drucken"), choice.endsWith("drucken") ? "print" : "show", "");
        }
    }

    private final BroadcastReceiver newBasketCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action passing the filter is "show_new_basket_check_dialog"; a missing id
            // extra reads as 0.
            if ("hide_finish_buy_btn".equals(intent.getAction())) {
                basketFragment.hideFinishBuyBtn();
            } else {
                NewBasketCheckFragment.newInstance(intent.getLongExtra("productviewgroupitem_id", 0))
                        .show(getParentFragmentManager(), NewBasketCheckFragment.FRAGTAG);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("show_new_basket_check_dialog");
        filter.addAction("hide_finish_buy_btn");
        // Registered in onResume and unregistered in onPause, so broadcasts are handled only while
        // the till is in front and the receiver is never registered twice. RECEIVER_NOT_EXPORTED
        // means only this app's broadcasts arrive.
        ContextCompat.registerReceiver(requireContext(), newBasketCheckReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(newBasketCheckReceiver);
    }

    @Override
    public BasketFragment getCashpointBasketFragment() {
        return basketFragment;
    }
}
