/*
 * Built without arguments; the activity stays null until setActivity is called, and SumUp's login
 * opens its screen from it.
 */
package com.tormetra.android.pos.payment;

import android.app.Activity;

/**
 * A login at the provider, run from the activity that takes its result.
 */
public class PSPLoginParams {

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
