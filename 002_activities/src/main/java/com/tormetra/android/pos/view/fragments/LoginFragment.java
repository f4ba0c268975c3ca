/*
 * Asks for a user name and password in an alert dialog titled for taking over or deleting a sale.
 * OK passes both, with the dialog, the delete flag and the order id, to the activity, which must
 * implement LoginFragmentListener. The activity decides the outcome: a dialog it dismisses means
 * the login succeeded. If the dialog is still showing after onOK returns, the password field shows
 * the error.
 */
package com.tormetra.android.pos.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormetra.base.pojo.PersonMobile;

/**
 * A member of staff logs in (name and password, or staff card) to take over or delete an order; a
 * login that is refused keeps the dialog with a message.
 */
public class LoginFragment extends DialogFragment {

    public static final String FRAGTAG = "login_fragment";

    public interface LoginFragmentListener {
        void onOK(String username, String password, DialogInterface dialogInterface, boolean isDelete, Long orderId);

        void handleTransferConfirmation(Long id, Long orderId, DialogInterface dialog, String username, String password,
                                        boolean skip, boolean transfer, String msg);

        void onEmployeeCardScanned(String cardId, DialogInterface dialogInterface, boolean isDelete, Long orderId);

        PersonMobile getPersonMobile(long cardId);
    }

    /**
     * Set only by newInstance; isDelete picks the title, and both values are handed to onOK
     * unchanged.
     */
    private boolean isDelete;
    private Long orderId;

    public static LoginFragment newInstance(boolean isDelete, Long orderId) {
        LoginFragment fragment = new LoginFragment();
        fragment.isDelete = isDelete;
        fragment.orderId = orderId;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        EditText username = new EditText(requireContext());
        username.setHint("Benutzername");
        // Fixed framework ids let the fields keep their typed text when the view state is
        // restored.
        username.setId(android.R.id.text1);
        EditText password = new EditText(requireContext());
        password.setHint("Passwort");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setId(android.R.id.text2);
        fields.addView(username);
        fields.addView(password);
        // The builder's null listeners are only placeholders; the real OK handler is set on the
        // button in the show listener, which replaces the default click that always closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(isDelete ? "Verkauf löschen" : "Verkauf übernehmen")
                .setView(fields)
                .setPositiveButton("OK", null)
                .setNegativeButton("Abbrechen", null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            ((LoginFragmentListener) requireActivity()).onOK(username.getText().toString(), password.getText().toString(),
                    dialog, isDelete, orderId);
            // This relies on onOK running synchronously: an open dialog here means the activity
            // refused the login.
            if (dialog.isShowing()) {
                password.setError("Benutzername oder Passwort falsch");
            }
        }));
        return dialog;
    }
}
