/*
 * Lets the cashier pick one product of the grid and type an amount, then hands that product's
 * packing unit id, a discount id of 0 and the parsed amount to the hosting activity, which must
 * implement the listener interface. The product list is read once from the activity-scoped view
 * model when the dialog is built. The single-choice list and the later lookup both index into that
 * same list.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;
import com.tormetra.base.pojo.Productviewgroupitem;

import java.util.List;

/**
 * Takes goods from the stock without a sale (Warenentnahme): a product of the grid and its amount.
 */
public class CreateGoodsissueDialogFragment extends DialogFragment {

    public static final String FRAGTAG = "create_goodsissue_dialog";

    public interface CreateGoodsissueDialogFragmentListener {
        void saveCreateGoodsissueBtnClicked(long packingunitId, long discountId, double amount);
    }

    /**
     * Index into the item list of the row last tapped. It starts at 0 to match the row the list
     * preselects, so saving without tapping takes the first product.
     */
    private int chosen;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Productviewgroupitem> items = new ViewModelProvider(requireActivity()).get(CashpointActivityViewModel.class)
                .getProductviewgroupitems();
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        EditText amountField = new EditText(requireContext());
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountField.setId(android.R.id.edit);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Warenentnahme")
                .setSingleChoiceItems(names, 0, (d, which) -> chosen = which)
                .setView(amountField)
                .setPositiveButton("Speichern", (d, w) -> {
                    // A decimal comma becomes a point so that Double.parseDouble accepts it: "2,5"
                    // becomes 2.5.
                    String amount = amountField.getText().toString().trim().replace(',', '.');
                    // An empty field still closes the dialog, because the builder's button
                    // dismisses it, but the listener is not called.
                    if (!amount.isEmpty()) {
                        ((CreateGoodsissueDialogFragmentListener) requireActivity()).saveCreateGoodsissueBtnClicked(
                                items.get(chosen).getPackingunit_id(), 0, Double.parseDouble(amount));
                    }
                })
                .setNegativeButton("Abbrechen", null)
                .create();
    }
}
