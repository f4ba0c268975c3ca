package com.tormetra.android.common.gui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The wibase dialogs: an info with OK, a yes/no question and a yes/no/neutral choice. They cannot
 * be cancelled; the listener hears which button was pressed.
 */
public final class Dialog {

    private Dialog() {
    }

    public static AlertDialog info(Context context, String title, String message) {
        return info(context, title, message, null);
    }

    public static AlertDialog info(Context context, String title, String message, InfoDialogListener listener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (d, w) -> {
                    if (listener != null) {
                        listener.onOk();
                    }
                })
                .show();
    }

    public static AlertDialog yesNo(Context context, String title, String message, YesNoDialogListener listener) {
        return yesNo(context, title, message, "Ja", "Nein", listener);
    }

    public static AlertDialog yesNo(Context context, String title, String message, String yesLabel, String noLabel,
                                    YesNoDialogListener listener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesLabel, (d, w) -> listener.onYes())
                .setNegativeButton(noLabel, (d, w) -> listener.onNo())
                .show();
    }

    public static AlertDialog yesNoNeutral(Context context, String title, String message, String yesLabel,
                                           String noLabel, String neutralLabel, YesNoNeutralDialogListener listener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesLabel, (d, w) -> listener.onYes())
                .setNegativeButton(noLabel, (d, w) -> listener.onNo())
                .setNeutralButton(neutralLabel, (d, w) -> listener.onNeutral())
                .show();
    }
}
