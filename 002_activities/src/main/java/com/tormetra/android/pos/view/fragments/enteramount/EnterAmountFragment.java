/*
 * Builds an amount dialog whose title, message, button labels, note field and preset are set by
 * subclasses through the protected fields before it is shown. It checks the typed amount and
 * passes it to the subclass's onAmount. The OK and second buttons get their listeners only after
 * the dialog is shown, so a refused amount keeps the dialog open. An accepted amount closes the
 * dialog before onAmount runs.
 */
package com.tormetra.android.pos.view.fragments.enteramount;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormetra.android.wiegen.connect.R;

/**
 * Asks for an amount (and a note where wanted) with OK, a second choice where wanted, and cancel;
 * an empty or zero amount is refused with a message. Its subclasses hand the amount on.
 */
public abstract class EnterAmountFragment extends DialogFragment {

    public static final String FRAGTAG = "enter_amount_fragment";

    protected String title;
    protected String message;
    protected String positiveText = "OK";
    /** The second choice's button; none when null. */
    protected String neutralText;
    protected boolean withNote;
    protected Double preset;

    /**
     * @param neutral whether the second choice was taken
     * @param note    the note, null without one
     */
    protected abstract void onAmount(double amount, boolean neutral, String note);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText amountField = new EditText(requireContext());
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountField.setHint("0,00");
        amountField.setId(android.R.id.edit);
        // The preset is written with a German decimal comma, for example 12.5 as "12,50", which
        // the parsing below turns back into 12.5.
        if (preset != null) {
            amountField.setText(String.format(java.util.Locale.GERMANY, "%.2f", preset));
        }
        fields.addView(amountField);
        // The note field is always created but is added to the layout, and read, only when
        // withNote is set.
        EditText noteField = new EditText(requireContext());
        noteField.setHint("Notiz");
        noteField.setId(android.R.id.text1);
        if (withNote) {
            fields.addView(noteField);
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setView(fields)
                .setPositiveButton(positiveText, null)
                .setNeutralButton(neutralText, null)
                .setNegativeButton("Abbrechen", null)
                .create();
        dialog.setOnShowListener(d -> {
            // Both buttons run the same check, and the button constant alone decides the neutral
            // flag passed on.
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                dialog.getButton(button).setOnClickListener(v -> {
                    String text = amountField.getText().toString().trim().replace(',', '.');
                    // An empty field counts as 0, so it is refused just like "0,00".
                    double amount = text.isEmpty() ? 0 : Double.parseDouble(text);
                    if (amount <= 0) {
                        amountField.setError(getString(R.string.please_enter_value_for_positive_amount));
                    } else {
                        dismiss();
                        onAmount(amount, button == AlertDialog.BUTTON_NEUTRAL, withNote ? noteField.getText().toString() : null);
                    }
                });
            }
        });
        return dialog;
    }
}
