package com.tormetra.android.pos.view.fragments.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tormetra.base.pojo.PersonMobile;

/**
 * Asks for the password of a person before an action named by its tag.
 */
public class CheckPasswordDialogFragement extends DialogFragment {

    public interface CheckPasswordDialogListener {
        void onPasswordValid(String tag, Bundle bundle);
    }

    public static CheckPasswordDialogFragement newInstance(PersonMobile person, String tag, Bundle bundle) {
        return new CheckPasswordDialogFragement();
    }
}
