package com.tormetra.android.common.gui;

public interface YesNoNeutralDialogListener {
    void onYes();

    void onNo();

    void onNeutral();
}
