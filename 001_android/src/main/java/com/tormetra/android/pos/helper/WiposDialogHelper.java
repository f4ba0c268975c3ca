/*
 * Opens shared till dialogs by tag through the given FragmentManager. The preorder dialog forwards
 * its confirm button to the activity's BasketViewModel.
 */
package com.tormetra.android.pos.helper;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.BasketViewModel;

/**
 * Dialogs of the till that several screens open.
 */
public final class WiposDialogHelper {

    private WiposDialogHelper() {
    }

    /**
     * Asks to start a preorder in the till's basket.
     */
    public static void showNewPreorderDialog(FragmentManager fragmentManager) {
        new NewPreorderDialog().show(fragmentManager, "new_preorder_dialog");
    }

    /**
     * Public, static and with no constructor of its own, so the FragmentManager can create it
     * again after a configuration change.
     */
    public static class NewPreorderDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Neue Vorbestellung")
                    .setMessage("Der Warenkorb wird als Vorbestellung offen und unbezahlt gespeichert.")
                    .setPositiveButton("Starten", (d, w) -> new ViewModelProvider(requireActivity()).get(BasketViewModel.class).startPreorder())
                    .setNegativeButton("Abbrechen", null)
                    .create();
        }
    }
}
