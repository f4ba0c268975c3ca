/*
 * Filled in two stages. The constructor takes the activity result together with the order and
 * provider id, and the provider later adds what it made of it, such as an error message.
 */
package com.tormetra.android.pos.payment;

import android.content.Context;
import android.content.Intent;

import com.tormetra.base.pojo.Productorder;

/**
 * A provider's answer to a checkout: the result code and data it came with (the request code is
 * not read), the provider and the order, and what the provider made of it.
 */
public class PSPCheckoutResponse {

    /**
     * May be null; SumUp reads its extras only after checking for that.
     */
    private final Intent data;
    private final int resultCode;
    private long paymentServiceProviderId;
    private Productorder productorder;
    private boolean recoveryNeeded;
    private boolean recoveryFailed;
    private boolean retryLogin;
    private String transactionId;
    /**
     * Null while no provider has set a message.
     */
    private String errorMessage;

    public PSPCheckoutResponse(Intent data, int requestCode, int resultCode, long paymentServiceProviderId,
                               Productorder productorder) {
        this.data = data;
        this.resultCode = resultCode;
        this.paymentServiceProviderId = paymentServiceProviderId;
        this.productorder = productorder;
    }

    public Intent getData() {
        return data;
    }

    /**
     * Each provider reads this its own way: 0 means paid for the default provider,
     * Activity.RESULT_OK for SumUp.
     */
    public int getResultCode() {
        return resultCode;
    }

    public void setPaymentServiceProviderId(long paymentServiceProviderId) {
        this.paymentServiceProviderId = paymentServiceProviderId;
    }

    public Productorder getProductorder() {
        return productorder;
    }

    public void setProductorder(Productorder productorder) {
        this.productorder = productorder;
    }

    public boolean isRecoveryNeeded() {
        return recoveryNeeded;
    }

    public boolean isRecoveryFailed() {
        return recoveryFailed;
    }

    public boolean isRetryLogin() {
        return retryLogin;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage(Context context) {
        // Never null. Returns the provider's message, such as SumUp's cancellation text, when one
        // was set, and the general German failure text otherwise.
        return errorMessage != null ? errorMessage : "Die Kartenzahlung wurde nicht durchgeführt.";
    }
}
