package com.tormetra.android.pos.view.fragments.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Takes goods from the stock without a sale (Warenentnahme).
 */
public class CreateGoodsissueDialogFragment extends DialogFragment {

    public interface CreateGoodsissueDialogFragmentListener {
        void saveCreateGoodsissueBtnClicked(long packingunitId, long discountId, double amount);
    }
}
