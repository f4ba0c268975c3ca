package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.base.pojo.Productorder;

/**
 * Sending a sale's receipt by e-mail.
 */
public class OnlineReceiptDialogViewModel extends ViewModel {

    private final MutableLiveData<Boolean> showNoReceiptLayoutErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<Integer> emailError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showWaitSpinner = new MutableLiveData<>();
    private final MutableLiveData<String> emailResponse = new MutableLiveData<>();
    private Productorder productorder;

    public void init(Productorder productorder) {
        this.productorder = productorder;
    }

    public void hideWaitSpinner() {
        showWaitSpinner.setValue(false);
    }

    public LiveData<Boolean> getShowNoReceiptLayoutErrorDialog() {
        return showNoReceiptLayoutErrorDialog;
    }

    public LiveData<Integer> getEmailError() {
        return emailError;
    }

    public LiveData<Boolean> getShowWaitSpinner() {
        return showWaitSpinner;
    }

    public LiveData<String> getEmailResponse() {
        return emailResponse;
    }
}
