package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for a voucher code.
 */
public class AddVouchercodeDialog extends DialogFragment {
}
