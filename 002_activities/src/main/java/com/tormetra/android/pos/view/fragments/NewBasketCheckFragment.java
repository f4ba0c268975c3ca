/*
 * Shows a yes/no dialog for one tapped product. Both buttons call the activity's
 * NewBasketCheckFragmentListener with the product's id: true to finish the sale first, false to
 * add the product to the current basket. The id is kept in the fragment's arguments, so it
 * survives the fragment being recreated.
 */
package com.tormetra.android.pos.view.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asked when a product is tapped while the paid basket is still shown: finish that sale first, or
 * put the product into it.
 */
public class NewBasketCheckFragment extends DialogFragment {

    public static final String FRAGTAG = "new_basket_check_fragment";

    public interface NewBasketCheckFragmentListener {
        void newBasketCheck(boolean finishBuy, long productviewgroupitemId);
    }

    public static NewBasketCheckFragment newInstance(long productviewgroupitemId) {
        NewBasketCheckFragment fragment = new NewBasketCheckFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("productviewgroupitem_id", productviewgroupitemId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getLong returns 0 when the key is absent, but newInstance always puts it.
        long id = requireArguments().getLong("productviewgroupitem_id");
        // The activity must implement the listener; otherwise the cast fails when the dialog is
        // built.
        NewBasketCheckFragmentListener listener = (NewBasketCheckFragmentListener) requireActivity();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Neuer Verkauf?")
                .setMessage("Der Verkauf ist noch nicht abgeschlossen. Soll er abgeschlossen und das Produkt in einen neuen Warenkorb gelegt werden?")
                .setPositiveButton("Abschließen", (dialog, which) -> listener.newBasketCheck(true, id))
                .setNegativeButton("Zum Warenkorb", (dialog, which) -> listener.newBasketCheck(false, id))
                .create();
    }
}
