/*
 * Checked, so callers must catch or declare it; keeps the underlying cause.
 */
package com.tormetra.sign.exception;

/**
 * Data could not be signed with the device key.
 */
public class SignatureException extends Exception {

    public SignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
