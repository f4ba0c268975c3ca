package com.tormetra.android.pos.payment;

import android.app.Activity;

import com.tormetra.stubs.sumup.SumUpSdk;

/**
 * Card payment through SumUp: login and checkout open SumUp's screen, whose result comes back to
 * the till under request code 1 (login) or 2 (payment); a payment is made when SumUp answers
 * RESULT_OK.
 */
public class SumUpPaymentServiceProvider implements IPaymentServiceProvider {

    @Override
    public void init(PSPInitParams params) {
    }

    @Override
    public void login(PSPLoginParams params) {
        SumUpSdk.openLoginActivity(params.getActivity(), 1);
    }

    @Override
    public void checkout(PSPCheckoutParams params) {
        SumUpSdk.checkout(params.getActivity(), params.getProductorder().getOrderItems().stream()
                .mapToDouble(item -> item.getTotal()).sum(), 2);
    }

    @Override
    public String getServiceProviderTag() {
        return "sumup";
    }

    @Override
    public boolean onCheckoutDone(PSPCheckoutResponse response) {
        if (response.getResultCode() != Activity.RESULT_OK) {
            response.setErrorMessage("Die Kartenzahlung mit SumUp wurde abgebrochen.");
            return false;
        }
        return true;
    }

    @Override
    public boolean isLoggedin() {
        return SumUpSdk.isLoggedIn();
    }
}
