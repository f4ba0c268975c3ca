/*
 * Stand-in for SumUp's card payment SDK, which the registries don't serve. Like the SDK, login and
 * checkout open the SDK's screen for a result that comes back through the activity's
 * onActivityResult under the caller's request code; here that screen is only the intent, and a
 * test answers it, as paid (RESULT_OK), cancelled, or failed (EXTRA_RESULT_CODE
 * ERROR_TRANSACTION_FAILED). The merchant is logged out, and a checkout unpaid, unless a test's
 * own call says otherwise.
 */
package com.tormetra.stubs.sumup;

import android.app.Activity;
import android.content.Intent;

public final class SumUpSdk {

    public static final String ACTION_LOGIN = "com.tormetra.stubs.sumup.LOGIN";
    public static final String ACTION_CHECKOUT = "com.tormetra.stubs.sumup.CHECKOUT";

    /** The checkout result's extra with SumUp's result code, and that code for a failed transaction. */
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final int ERROR_TRANSACTION_FAILED = 2;

    private static boolean loggedIn;

    private SumUpSdk() {
    }

    public static void openLoginActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), requestCode);
    }

    public static void checkout(Activity activity, double total, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_CHECKOUT).putExtra("total", total), requestCode);
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /** A test's own call: the merchant has logged in (or out). */
    public static synchronized void setLoggedIn(boolean loggedIn) {
        SumUpSdk.loggedIn = loggedIn;
    }
}
