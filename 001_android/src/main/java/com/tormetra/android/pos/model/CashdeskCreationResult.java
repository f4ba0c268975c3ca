/*
 * Each instance has exactly one of two shapes, because it can only be built through success or
 * failure.
 */
package com.tormetra.android.pos.model;

import com.tormetra.base.pojo.Cashdesk;

/**
 * Outcome of setting up the cashdesk: the new cashdesk, or an error code (e.g. INVALID_DEVICE,
 * SERIALNUMBER_BUILD_FAILED) with its message.
 */
public class CashdeskCreationResult {

    private final boolean success;

    private final Cashdesk cashdesk;

    private final String errorCode;

    private final String errorMessage;

    /**
     * Private, so the two factory methods are the only way in, and the success flag always agrees
     * with which fields are null.
     */
    private CashdeskCreationResult(boolean success, Cashdesk cashdesk, String errorCode, String errorMessage) {
        this.success = success;
        this.cashdesk = cashdesk;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Carries the cashdesk and leaves both error fields null.
     */
    public static CashdeskCreationResult success(Cashdesk cashdesk) {
        return new CashdeskCreationResult(true, cashdesk, null, null);
    }

    /**
     * Carries no cashdesk, so getCashdesk returns null here.
     */
    public static CashdeskCreationResult failure(String errorCode, String errorMessage) {
        return new CashdeskCreationResult(false, null, errorCode, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Null for a failure; check isSuccess before reading it.
     */
    public Cashdesk getCashdesk() {
        return cashdesk;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
