/*
 * An immutable value for the outcome of one receipt post. All three fields are set once in the
 * constructor and are only read through the getters.
 */
package com.tormetra.android.pos.print.onlinereceipt;

/**
 * The result of posting a receipt to the online receipt service: successful, or the HTTP code of
 * the refusal, or the exception when the service could not be reached (code null).
 */
public class PostOnlineReceiptResponse {

    private final boolean successful;
    private final Integer errorCode;
    private final Throwable t;

    /**
     * Nothing ties the arguments together, so the caller picks the combination, for example true
     * with a null code and a null throwable.
     */
    public PostOnlineReceiptResponse(boolean successful, Integer errorCode, Throwable t) {
        this.successful = successful;
        this.errorCode = errorCode;
        this.t = t;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Throwable getT() {
        return t;
    }
}
