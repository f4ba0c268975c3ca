/*
 * Shows a field for an e-mail address and, on Senden, passes the typed text to the view model's
 * sendEmail without trimming it. The other button only closes the dialog.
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

import com.tormetra.android.pos.viewmodel.OnlineReceiptDialogViewModel;

/**
 * Asks for the e-mail address a sale's receipt goes to.
 */
public class OnlineReceiptDialogFragment extends DialogFragment {

    public static final String FRAGTAG = "online_receipt_dialog";

    public static OnlineReceiptDialogFragment newInstance() {
        return new OnlineReceiptDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText emailField = new EditText(requireContext());
        // The e-mail input type only selects a keyboard suited to addresses; the text itself is
        // not checked here.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setId(android.R.id.edit);
        // The view model is scoped to the activity, so this is the same instance the activity and
        // its other fragments obtain.
        OnlineReceiptDialogViewModel model = new ViewModelProvider(requireActivity()).get(OnlineReceiptDialogViewModel.class);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Bon per E-Mail")
                .setView(emailField)
                .setPositiveButton("Senden", (d, w) -> model.sendEmail(emailField.getText().toString()))
                .setNegativeButton("Kein E-Mail-Bon", null)
                .create();
    }
}
