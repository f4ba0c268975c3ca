package com.tormetra.android.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The device's own phone number, for its registration at the sync server: read from the SIM when
 * the app may read phone numbers, otherwise asked of the user.
 */
public final class DeviceUtils {

    /**
     * Hears the number; null when the user skipped it.
     */
    public interface Listener {
        void onGetPhonenumberDone(String telephoneNumber);
    }

    private DeviceUtils() {
    }

    /**
     * When the SIM gives no number, a dialog asks for it. Only when mustGetCallnumber is false may
     * the user skip it; otherwise the dialog stays until a number is entered.
     */
    @SuppressWarnings("MissingPermission")
    public static void getPhonenumber(Activity activity, Listener listener, boolean mustGetCallnumber) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_NUMBERS)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager != null ? telephonyManager.getLine1Number() : null;
            if (number != null && !number.trim().isEmpty()) {
                listener.onGetPhonenumberDone(number.trim());
                return;
            }
        }
        askPhonenumber(activity, listener, mustGetCallnumber);
    }

    private static void askPhonenumber(Activity activity, Listener listener, boolean mustGetCallnumber) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint("Rufnummer");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle("Rufnummer des Ger\u00e4ts")
                .setMessage("Bitte geben Sie die Rufnummer dieses Ger\u00e4ts ein.")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("OK", null);
        if (!mustGetCallnumber) {
            builder.setNegativeButton("\u00dcberspringen", (d, w) -> listener.onGetPhonenumberDone(null));
        }
        AlertDialog dialog = builder.create();
        // The OK button is wired after showing, so an empty entry keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String number = input.getText().toString().trim();
            if (number.isEmpty()) {
                input.setError("Bitte eine Rufnummer eingeben");
                return;
            }
            dialog.dismiss();
            listener.onGetPhonenumberDone(number);
        }));
        dialog.show();
    }
}
