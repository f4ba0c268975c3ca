/*
 * Checked exception carrying a user-facing message for a failed coupon operation.
 */
package com.tormetra.android.pos.exception;

/**
 * A coupon could not be listed, created, reserved or (un)used; the message is shown to the user.
 */
public class CouponException extends Exception {

    public CouponException(String message) {
        super(message);
    }
}
