/*
 * Checks a typed password against the person's stored hash. The input is hashed with the person's
 * salt by PasswordManager and compared as text with the stored hash. On a match the dialog closes
 * and the activity's CheckPasswordDialogListener gets the tag and bundle given to newInstance.
 * Otherwise the field shows an error and the dialog stays open.
 */
package com.tormetra.android.pos.view.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tormetra.base.pojo.PersonMobile;
import com.tormetra.base.util.PasswordManager;

/**
 * Asks for the password of a person before an action named by its tag; a wrong one is refused
 * with a message.
 */
public class CheckPasswordDialogFragement extends DialogFragment {

    public interface CheckPasswordDialogListener {
        void onPasswordValid(String tag, Bundle bundle);
    }

    private PersonMobile person;
    private String tag;
    private Bundle bundle;

    public static CheckPasswordDialogFragement newInstance(PersonMobile person, String tag, Bundle bundle) {
        CheckPasswordDialogFragement fragment = new CheckPasswordDialogFragement();
        fragment.person = person;
        fragment.tag = tag;
        fragment.bundle = bundle;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText passwordField = new EditText(requireContext());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setId(android.R.id.edit);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Passwort von " + person.getUsername())
                .setView(passwordField)
                .setPositiveButton("OK", null)
                .setNegativeButton("Abbrechen", null)
                .create();
        // Set in the show listener because the buttons exist only then; replacing the click
        // handler keeps a wrong password from closing the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String hash = PasswordManager.hashPassword(person.getPasswordsalt(), passwordField.getText().toString());
            if (hash.equals(person.getPasswordhash())) {
                // The dialog closes first, then the activity is told; the tag tells a single
                // listener which action the password was asked for.
                dismiss();
                ((CheckPasswordDialogListener) requireActivity()).onPasswordValid(tag, bundle);
            } else {
                passwordField.setError("Falsches Passwort");
            }
        }));
        return dialog;
    }
}
