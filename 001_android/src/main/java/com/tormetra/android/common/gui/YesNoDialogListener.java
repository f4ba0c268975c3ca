package com.tormetra.android.common.gui;

public interface YesNoDialogListener {
    void onYes();

    void onNo();
}
