package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for the e-mail address a sale's receipt goes to.
 */
public class OnlineReceiptDialogFragment extends DialogFragment {

    public static final String FRAGTAG = "online_receipt_dialog";

    public static OnlineReceiptDialogFragment newInstance() {
        return new OnlineReceiptDialogFragment();
    }
}
