package com.tormetra.android.pos.helper;

import javax.inject.Inject;

/**
 * Payment helpers of the order repository; the till only hands it on.
 */
public class PaymentHelper {

    @Inject
    public PaymentHelper() {
    }
}
