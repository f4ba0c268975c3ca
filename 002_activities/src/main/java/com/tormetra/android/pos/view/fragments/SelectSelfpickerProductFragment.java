/*
 * Lists by name only those products of the cashpoint view model whose packing unit has manual
 * tare. A parallel list of the items lets the tapped row index find the product. The choice goes
 * to the activity's onSelfPickerSelected with the scanned container, the product id, an empty
 * string and null.
 */
package com.tormetra.android.pos.view.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.pojo.SelfpickerScan;
import com.tormetra.android.pos.view.fragments.dialog.SelectSelfPickerDialog;
import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;
import com.tormetra.base.pojo.Productviewgroupitem;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which product a scanned self-picker container holds, of the manual-tare products; it is then
 * weighed in the container.
 */
public class SelectSelfpickerProductFragment extends DialogFragment {

    /**
     * Set only by newInstance; it supplies the barcode in the title and the container passed to
     * the listener.
     */
    private SelfpickerScan selfpickerScan;

    public static SelectSelfpickerProductFragment newInstance(SelfpickerScan selfpickerScan) {
        SelectSelfpickerProductFragment fragment = new SelectSelfpickerProductFragment();
        fragment.selfpickerScan = selfpickerScan;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // items and names are filled together, so index which in names is the same product in
        // items.
        List<Productviewgroupitem> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Productviewgroupitem item : new ViewModelProvider(requireActivity()).get(CashpointActivityViewModel.class).getProductviewgroupitems()) {
            if (item.getPackingunit().isManualtare()) {
                items.add(item);
                names.add(item.getName());
            }
        }
        // The activity must implement SelectSelfPickerDialogListener; otherwise the cast fails
        // when the dialog is built.
        SelectSelfPickerDialog.SelectSelfPickerDialogListener listener = (SelectSelfPickerDialog.SelectSelfPickerDialogListener) requireActivity();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Produkt im Behälter " + selfpickerScan.getSelfpicker().getBarcode())
                .setItems(names.toArray(new String[0]), (d, which) ->
                        listener.onSelfPickerSelected(selfpickerScan.getSelfpicker(), items.get(which).getId(), "", null))
                .setNegativeButton("Abbrechen", null)
                .create();
    }
}
