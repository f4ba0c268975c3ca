package com.tormetra.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.YesNoDialogListener;
import com.tormetra.android.core.wibase.R;

/**
 * Base of the screens with a toolbar that read NFC tags: while the screen is in front, the device's
 * NFC reader (if it has one and it is on) runs in reader mode and hands each tag's id to
 * {@link #tagIdRead(byte[])}. On resume it also checks that the device takes its time from the
 * network, unless a subclass turns that off.
 */
public abstract class NfcAppCompatToolbarActivity extends AppCompatActivity {

    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    private NfcAdapter nfcAdapter;

    private boolean checkTimeSettingsOnResume = true;

    /**
     * Called on the main thread with the id of each tag the reader sees.
     */
    public abstract void tagIdRead(byte[] id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableReaderMode(this, tag -> {
                byte[] id = tag.getId();
                runOnUiThread(() -> tagIdRead(id));
            }, READER_FLAGS, null);
        }
        if (checkTimeSettingsOnResume) {
            checkTimeSettings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    protected void setCheckTimeSettingsOnResume(boolean checkTimeSettingsOnResume) {
        this.checkTimeSettingsOnResume = checkTimeSettingsOnResume;
    }

    /**
     * Receipts and the cash book carry the device's time, so a device whose automatic time is off
     * gets a dialog that offers the date and time settings.
     */
    protected void checkTimeSettings() {
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0) {
            Dialog.yesNo(this, getString(R.string.time_settings_dialog_title),
                    getString(R.string.time_settings_dialog_message), new YesNoDialogListener() {
                        @Override
                        public void onYes() {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }

                        @Override
                        public void onNo() {
                        }
                    });
        }
    }
}
