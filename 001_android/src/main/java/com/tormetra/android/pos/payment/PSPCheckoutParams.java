/*
 * The order is fixed at construction; the activity is set afterwards.
 */
package com.tormetra.android.pos.payment;

import android.app.Activity;

import com.tormetra.base.pojo.Productorder;

/**
 * A checkout of the order at the provider, run from the activity that takes its result.
 */
public class PSPCheckoutParams {

    private final Productorder productorder;

    /**
     * Null until setActivity is called. SumUp's checkout reads it both for its application context
     * and to open its screen.
     */
    private Activity activity;

    public PSPCheckoutParams(Productorder productorder) {
        this.productorder = productorder;
    }

    public Productorder getProductorder() {
        return productorder;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
