/*
 * Login and checkout receive params objects that carry an activity, since a provider may open its
 * own screens from it.
 */
package com.tormetra.android.pos.payment;

/**
 * A card payment provider the till pays through: set up, logged in, asked to check out the sale,
 * and told of the checkout's result.
 */
public interface IPaymentServiceProvider {

    void init(PSPInitParams params);

    void login(PSPLoginParams params);

    void checkout(PSPCheckoutParams params);

    /**
     * "default" for an external EC terminal the cashier confirms by hand, "sumup" for SumUp.
     */
    String getServiceProviderTag();

    /**
     * Whether the checkout's response means the sale is paid.
     */
    boolean onCheckoutDone(PSPCheckoutResponse response);

    /**
     * The default provider always answers true; SumUp asks its SDK each time.
     */
    boolean isLoggedin();
}
