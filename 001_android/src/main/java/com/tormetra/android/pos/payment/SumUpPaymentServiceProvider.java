/*
 * The context captured in checkout is the only state, and onCheckoutDone needs it for the failure
 * broadcast, so checkout must run on the same instance before its result is handed back. init does
 * nothing; the login state is kept by the SDK.
 */
package com.tormetra.android.pos.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormetra.android.wiegen.connect.R;
import com.tormetra.stubs.sumup.SumUpSdk;

/**
 * Card payment through SumUp: login and checkout open SumUp's screen, whose result comes back to
 * the till under request code 1 (login) or 2 (payment); a payment is made when SumUp answers
 * RESULT_OK. A failed transaction, unlike a cancelled one, is reported to the till by the
 * "psp_error" broadcast.
 */
public class SumUpPaymentServiceProvider implements IPaymentServiceProvider {

    private Context context;

    @Override
    public void init(PSPInitParams params) {
    }

    @Override
    public void login(PSPLoginParams params) {
        SumUpSdk.openLoginActivity(params.getActivity(), 1);
    }

    @Override
    public void checkout(PSPCheckoutParams params) {
        // The application context stays valid after the checkout screen has closed.
        context = params.getActivity().getApplicationContext();
        SumUpSdk.checkout(params.getActivity(), params.getProductorder().getTotal(), 2);
    }

    @Override
    public String getServiceProviderTag() {
        return "sumup";
    }

    @Override
    public boolean onCheckoutDone(PSPCheckoutResponse response) {
        if (response.getResultCode() == Activity.RESULT_OK) {
            return true;
        }
        // Without a data intent, or with any other result code, the answer counts as a
        // cancellation.
        if (response.getData() != null
                && response.getData().getIntExtra(SumUpSdk.EXTRA_RESULT_CODE, 0) == SumUpSdk.ERROR_TRANSACTION_FAILED) {
            // setPackage keeps the broadcast inside this app; both extras carry string resource
            // ids, not texts.
            context.sendBroadcast(new Intent("psp_error").setPackage(context.getPackageName())
                    .putExtra("error_origin", R.string.sumup).putExtra("error_message", R.string.error_transaction_failed_error));
        } else {
            // Only this branch sets a message. After a failed transaction getErrorMessage falls
            // back to its general text.
            response.setErrorMessage("Die Kartenzahlung mit SumUp wurde abgebrochen.");
        }
        return false;
    }

    @Override
    public boolean isLoggedin() {
        return SumUpSdk.isLoggedIn();
    }
}
