/*
 * Keeps nothing, so every instance is alike whatever context is passed.
 */
package com.tormetra.android.pos.payment;

import android.content.Context;

/**
 * What a provider is set up with; the providers here need nothing of the context.
 */
public class PSPInitParams {

    public PSPInitParams(Context context) {
    }
}
