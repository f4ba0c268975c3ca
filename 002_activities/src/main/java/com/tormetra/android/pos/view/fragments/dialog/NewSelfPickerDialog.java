package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Creates a self-picker container from its barcode.
 */
public class NewSelfPickerDialog extends DialogFragment {

    public static final String FRAGTAG = "new_selfpicker_dialog";

    public static NewSelfPickerDialog newInstance(String tseBarcode) {
        return new NewSelfPickerDialog();
    }
}
