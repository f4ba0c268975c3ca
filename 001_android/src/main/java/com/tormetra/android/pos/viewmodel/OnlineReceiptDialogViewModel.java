/*
 * Sends a sale's receipt by e-mail. init must be called with the sale before sendEmail, which
 * reads that sale on a single background thread. Blank addresses are rejected at once on the
 * calling thread. Otherwise the work builds the receipt print, posts it to the online receipt
 * service, and only after a successful post asks the service to send it to the trimmed address
 * with the cashdesk number. Results reach the dialog through the LiveData fields: the receipt ref
 * on success, a string resource id on error, or the no-layout error.
 */
package com.tormetra.android.pos.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.pos.print.OnlineReceiptAPIController;
import com.tormetra.android.pos.print.OnlineReceiptAPIHelper;
import com.tormetra.android.pos.repository.ReceiptPrintRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.print.pojo.ReceiptPrint;
import com.tormetra.android.wiegen.connect.R;
import com.tormetra.base.pojo.Productorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * Sending a sale's receipt by e-mail: the receipt is stored at the online receipt service, which
 * is then asked to send it to the address.
 */
@HiltViewModel
public class OnlineReceiptDialogViewModel extends ViewModel {

    private final ReceiptPrintRepository receiptPrintRepository;
    private final OnlineReceiptAPIHelper onlineReceiptAPIHelper;
    private final OnlineReceiptAPIController onlineReceiptAPIController;
    private final WicashPreferencesRepository preferencesRepository;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<Boolean> showNoReceiptLayoutErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<Integer> emailError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showWaitSpinner = new MutableLiveData<>();
    private final MutableLiveData<String> emailResponse = new MutableLiveData<>();
    /**
     * Set by init and read by the background task, so it stays null until init has run.
     */
    private Productorder productorder;

    @Inject
    public OnlineReceiptDialogViewModel(ReceiptPrintRepository receiptPrintRepository,
                                        OnlineReceiptAPIHelper onlineReceiptAPIHelper,
                                        OnlineReceiptAPIController onlineReceiptAPIController,
                                        WicashPreferencesRepository preferencesRepository) {
        this.receiptPrintRepository = receiptPrintRepository;
        this.onlineReceiptAPIHelper = onlineReceiptAPIHelper;
        this.onlineReceiptAPIController = onlineReceiptAPIController;
        this.preferencesRepository = preferencesRepository;
    }

    public void init(Productorder productorder) {
        this.productorder = productorder;
    }

    /**
     * Sends the receipt to the address: the receipt's id when sent, the error text's resource when
     * the address is empty or refused, the no-layout error without a receipt layout.
     */
    public void sendEmail(String email) {
        // An address of only whitespace fails without showing the spinner or touching the network.
        if (email.trim().isEmpty()) {
            emailError.setValue(R.string.receipt_email_error);
            return;
        }
        showWaitSpinner.setValue(true);
        executor.execute(() -> {
            ReceiptPrint receiptPrint = receiptPrintRepository.getReceiptPrint(productorder, true);
            // A missing receipt print is the only background path that hides the spinner itself.
            if (receiptPrint == null) {
                showWaitSpinner.postValue(false);
                showNoReceiptLayoutErrorDialog.postValue(true);
            } else if (onlineReceiptAPIController.postReceipt(onlineReceiptAPIHelper.toReceipt(receiptPrint)).isSuccessful()
                    && onlineReceiptAPIController.resendReceipt(onlineReceiptAPIHelper.getResendRequest(email.trim(),
                    productorder, preferencesRepository.getCashdesknumber())).isSuccessful()) {
                // Reached only when both the post and the resend succeeded, because && skips the
                // resend after a failed post. This path and the error path below leave the spinner
                // for the dialog to hide with hideWaitSpinner.
                emailResponse.postValue(productorder.getReceiptref());
            } else {
                // A refused post or resend reports the same resource as an empty address.
                emailError.postValue(R.string.receipt_email_error);
            }
        });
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

    @Override
    protected void onCleared() {
        // Stops new sends; a send already running still finishes and posts its result.
        executor.shutdown();
    }
}
