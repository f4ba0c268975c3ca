package com.tormetra.android.nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

/**
 * Whether NFC is in play on this device: used when the device has an NFC reader, available when
 * that reader is switched on.
 */
public final class NfcStatus {

    private NfcStatus() {
    }

    public static boolean isNfcUsed(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public static boolean isAvailable(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
