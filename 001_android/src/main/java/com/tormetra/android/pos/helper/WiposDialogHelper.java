package com.tormetra.android.pos.helper;

import androidx.fragment.app.FragmentManager;

/**
 * Dialogs of the till that several screens open.
 */
public final class WiposDialogHelper {

    private WiposDialogHelper() {
    }

    /**
     * Starts a preorder.
     */
    public static void showNewPreorderDialog(FragmentManager fragmentManager) {
    }
}
