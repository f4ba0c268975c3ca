package com.tormetra.android.common.gui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.function.Consumer;

/**
 * The wibase dialogs: an info with OK (or a button text of its own), a yes/no question, a
 * yes/no/neutral choice and a list to choose from. Only the list can be cancelled; the listener
 * hears which button or item was chosen.
 */
public final class Dialog {

    private Dialog() {
    }

    public static AlertDialog info(Context context, String title, String message) {
        return info(context, title, message, null);
    }

    public static AlertDialog info(Context context, String title, String message, InfoDialogListener listener) {
        return info(context, title, message, "OK", listener);
    }

    public static AlertDialog info(Context context, String title, String message, String buttonText,
                                   InfoDialogListener listener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, (d, w) -> {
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

    /**
     * A list to choose one item from; the listener hears the chosen item's text.
     */
    public static AlertDialog singleChoice(Context context, String title, String[] items, Consumer<String> listener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setItems(items, (d, which) -> listener.accept(items[which]))
                .show();
    }
}
