package com.tormetra.android.pos.payment;

import android.content.Context;

/**
 * What a provider is set up with.
 */
public class PSPInitParams {

    private final Context context;

    public PSPInitParams(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
