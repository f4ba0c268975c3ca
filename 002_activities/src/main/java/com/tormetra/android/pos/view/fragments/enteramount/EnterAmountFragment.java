package com.tormetra.android.pos.view.fragments.enteramount;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormetra.android.wiegen.connect.R;

/**
 * Asks for an amount with OK and cancel; an empty or zero amount is refused with a message. Its
 * subclasses hand the amount on.
 */
public abstract class EnterAmountFragment extends DialogFragment {

    public static final String FRAGTAG = "enter_amount_fragment";

    protected String title;
    protected String message;

    protected abstract void onAmount(double amount);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText amountField = new EditText(requireContext());
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountField.setHint("0,00");
        amountField.setId(android.R.id.edit);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setView(amountField)
                .setPositiveButton("OK", null)
                .setNegativeButton("Abbrechen", null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = amountField.getText().toString().trim().replace(',', '.');
            double amount = text.isEmpty() ? 0 : Double.parseDouble(text);
            if (amount <= 0) {
                amountField.setError(getString(R.string.please_enter_value_for_positive_amount));
            } else {
                dismiss();
                onAmount(amount);
            }
        }));
        return dialog;
    }
}
