/*
 * Collects a barcode and a tare in kilograms and asks the cashpoint view model to create a
 * self-picker container from them. The barcode given to newInstance only prefills the field. What
 * is saved is whatever the field holds when the button is pressed.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;

/**
 * Creates a self-picker container from its barcode (preset when it was scanned) and its tare.
 */
public class NewSelfPickerDialog extends DialogFragment {

    public static final String FRAGTAG = "new_selfpicker_dialog";

    /**
     * Prefill for the barcode field; null leaves the field empty, since TextView treats null text
     * as empty.
     */
    private String barcode;

    public static NewSelfPickerDialog newInstance(String barcode) {
        NewSelfPickerDialog dialog = new NewSelfPickerDialog();
        // Set directly on the instance rather than through fragment arguments.
        dialog.barcode = barcode;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText barcodeField = new EditText(requireContext());
        barcodeField.setHint("Barcode");
        barcodeField.setText(barcode);
        barcodeField.setId(android.R.id.text1);
        EditText tareField = new EditText(requireContext());
        tareField.setHint("Tara (kg)");
        tareField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tareField.setId(android.R.id.text2);
        fields.addView(barcodeField);
        fields.addView(tareField);
        CashpointActivityViewModel model = new ViewModelProvider(requireActivity()).get(CashpointActivityViewModel.class);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Neuer Behälter")
                .setView(fields)
                .setPositiveButton("Speichern", (d, w) -> {
                    // The comma becomes a point so the tare parses: "0,35" gives 0.35 kg.
                    String tare = tareField.getText().toString().trim().replace(',', '.');
                    // Both fields must be non-empty. Otherwise the dialog still closes, because
                    // the builder's button dismisses it, and nothing is created.
                    if (!barcodeField.getText().toString().trim().isEmpty() && !tare.isEmpty()) {
                        model.createSelfpicker(barcodeField.getText().toString().trim(), Double.parseDouble(tare));
                    }
                })
                .setNegativeButton("Abbrechen", null)
                .create();
    }
}
