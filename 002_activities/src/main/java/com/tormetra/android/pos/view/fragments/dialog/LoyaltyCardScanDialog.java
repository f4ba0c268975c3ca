/*
 * Asks for a loyalty card number and looks it up through the loyalty card view model. Once a card
 * comes back, the dialog closes and passes the card to the hosting activity. Otherwise it shows an
 * error on the field and stays open for another try.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.LoyaltyCardActivityViewModel;
import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;

/**
 * Scans a customer's loyalty card; it stays open until wicloud knows the card.
 */
public class LoyaltyCardScanDialog extends DialogFragment {

    public static final String FRAGTAG = "loyalty_card_scan_dialog";

    public interface Listener {
        void onCardRequested(CustomerCard card);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoyaltyCardActivityViewModel model = new ViewModelProvider(requireActivity()).get(LoyaltyCardActivityViewModel.class);
        Listener listener = (Listener) requireActivity();
        EditText cardField = new EditText(requireContext());
        cardField.setHint("Kartennummer");
        cardField.setId(android.R.id.edit);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Bonuskarte scannen")
                .setView(cardField)
                .setPositiveButton("OK", null)
                .setNegativeButton("Abbrechen", null)
                .create();
        // The OK button gets its listener only after the dialog is shown, replacing the builder's
        // default that always dismisses, so a failed lookup keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button ->
                model.requestCard(cardField.getText().toString().trim()).whenComplete((card, e) -> cardField.post(() -> {
                    if (card != null) {
                        // Dismissal comes before the listener call, so the activity receives the
                        // card with the dialog already closing.
                        dismiss();
                        listener.onCardRequested(card);
                    } else {
                        cardField.setError("Bonuskarte nicht gefunden");
                    }
                }))));
        return dialog;
    }
}
