/*
 * Gives the POS screens one helper that creates, updates or dismisses a progress dialog and
 * returns the dialog now shown. Callers keep that return value in a field and pass it back on the
 * next call, as the recovery spinner does with its own private field. Moving to another screen
 * starts it and finishes this one, so back does not return here.
 */
package com.tormetra.android.pos.view.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the POS screens: their progress dialogs (spinners), the TSE recovery spinner and the
 * move to another screen.
 */
public abstract class WiposBaseActivity extends AppCompatActivity {

    /**
     * The spinner of a save in progress.
     */
    protected ProgressDialog saveDialog;

    /**
     * Null whenever no recovery spinner is shown, because the helper returns null on hiding.
     */
    private ProgressDialog recoveryDialog;

    /**
     * The screens have no navigation drawer here; nothing to set up.
     */
    protected void onCreateDrawer() {
    }

    /**
     * Shows the spinner (made when current is null, else given the texts), or dismisses current
     * when show is not true; returns the spinner now shown, null when none. With onCancel it has a
     * cancel button that runs it. The flag is not used.
     */
    protected ProgressDialog showOrHideProgressDialog(Boolean show, ProgressDialog current, String title, String message,
                                                      boolean flag, Runnable onCancel) {
        // A null show counts as hiding, since only Boolean.TRUE passes this check.
        if (!Boolean.TRUE.equals(show)) {
            if (current != null) {
                current.dismiss();
            }
            return null;
        }
        // Reusing current only retitles the dialog already there. The cancel button is added only
        // to a dialog made here, so an onCancel passed with an existing dialog has no effect.
        ProgressDialog dialog = current != null ? current : new ProgressDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        if (current == null && onCancel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Abbrechen", (d, w) -> onCancel.run());
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    protected void updateProgressDialogCancelButtonVisibility(ProgressDialog dialog, Boolean visible) {
        // getButton returns null before the dialog is shown or when no cancel button was added,
        // and the call then does nothing.
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
        }
    }

    protected void showOrHideRecoveryDialog(boolean show) {
        recoveryDialog = showOrHideProgressDialog(show, recoveryDialog, "TSE-Wiederherstellung", "Bitte warten...", false, null);
    }

    /**
     * Leaves this screen for the given one.
     */
    protected void navigateToActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
        finish();
    }
}
