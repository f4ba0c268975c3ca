/*
 * Nothing needs setting up, logging in or sending out, so init, login and checkout do nothing.
 */
package com.tormetra.android.pos.payment;

/**
 * An external EC terminal without a connection: the cashier confirms each card payment by hand,
 * the till's dialog answering with result code 0 for a payment made.
 */
public class DefaultPaymentServiceProvider implements IPaymentServiceProvider {

    @Override
    public void init(PSPInitParams params) {
    }

    @Override
    public void login(PSPLoginParams params) {
    }

    @Override
    public void checkout(PSPCheckoutParams params) {
    }

    @Override
    public String getServiceProviderTag() {
        return "default";
    }

    @Override
    public boolean onCheckoutDone(PSPCheckoutResponse response) {
        // Any result code other than 0 counts as not paid.
        return response.getResultCode() == 0;
    }

    @Override
    public boolean isLoggedin() {
        // Always true, as there is no login to perform.
        return true;
    }
}
