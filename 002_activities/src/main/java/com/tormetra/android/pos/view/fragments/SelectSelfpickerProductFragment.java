package com.tormetra.android.pos.view.fragments;

import androidx.fragment.app.DialogFragment;

import com.tormetra.android.pos.pojo.SelfpickerScan;

/**
 * Asks which product a scanned self-picker container holds.
 */
public class SelectSelfpickerProductFragment extends DialogFragment {

    public static SelectSelfpickerProductFragment newInstance(SelfpickerScan selfpickerScan) {
        return new SelectSelfpickerProductFragment();
    }
}
