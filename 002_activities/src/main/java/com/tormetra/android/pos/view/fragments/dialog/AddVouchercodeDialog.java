/*
 * Asks for a voucher code. On OK, it sends the trimmed text to
 * AddVoucherCodeDialogViewModel.checkVouchercode, and the error text its future yields is shown on
 * the field. The OK button's handler is replaced in the show listener so that a click does not
 * close the dialog by itself.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.AddVoucherCodeDialogViewModel;

/**
 * Asks for a voucher code; it stays open with the reason until wicloud knows the code.
 */
public class AddVouchercodeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AddVoucherCodeDialogViewModel model = new ViewModelProvider(requireActivity()).get(AddVoucherCodeDialogViewModel.class);
        EditText codeField = new EditText(requireContext());
        codeField.setHint("Gutschein-Code");
        codeField.setId(android.R.id.edit);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Gutschein einlösen")
                .setView(codeField)
                .setPositiveButton("OK", null)
                .setNegativeButton("Abbrechen", null)
                .create();
        // The future may complete off the main thread, so setting the error is posted to the
        // field's view; a null error clears the mark.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                button -> model.checkVouchercode(codeField.getText().toString().trim())
                        .thenAccept(error -> codeField.post(() -> codeField.setError(error)))));
        return dialog;
    }
}
