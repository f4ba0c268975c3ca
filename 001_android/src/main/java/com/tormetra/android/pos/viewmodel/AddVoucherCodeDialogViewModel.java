package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The voucher code the cashier entered in the voucher dialog.
 */
public class AddVoucherCodeDialogViewModel extends ViewModel {

    private final MutableLiveData<String> onVouchercode = new MutableLiveData<>();

    public LiveData<String> getOnVouchercode() {
        return onVouchercode;
    }
}
