/*
 * Injectable without dependencies and holds no state, so one instance can build providers for any
 * number of calls.
 */
package com.tormetra.android.pos.payment;

import com.tormetra.base.pojo.Paymentserviceprovider;

import javax.inject.Inject;

/**
 * Builds the implementation of a shop's payment provider.
 */
public class PaymentServiceProviderFactory {

    @Inject
    public PaymentServiceProviderFactory() {
    }

    /**
     * The provider for the shop's active one: SumUp for "sumup", else the external EC terminal
     * ("default").
     */
    public IPaymentServiceProvider create(Paymentserviceprovider paymentserviceprovider) {
        // The tag check is exact and case-sensitive; null, "SUMUP" or any unknown tag yields the
        // default provider. The argument itself must not be null, as getTag is called on it.
        return "sumup".equals(paymentserviceprovider.getTag()) ? new SumUpPaymentServiceProvider()
                : new DefaultPaymentServiceProvider();
    }
}
