/*
 * Receives the provider together with its response, so one callback can serve several providers.
 */
package com.tormetra.android.pos.payment;

/**
 * Hears the result of a provider's checkout that does not answer through an activity result.
 */
public interface IPaymentCheckoutDoneCallback {

    void onPaymentCheckoutDone(IPaymentServiceProvider psp, PSPCheckoutResponse response);
}
