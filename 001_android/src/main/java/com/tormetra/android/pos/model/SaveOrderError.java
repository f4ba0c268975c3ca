/*
 * The text and the flush decision are fixed at construction, so whoever handles the error reads
 * both from one unchanging object.
 */
package com.tormetra.android.pos.model;

/**
 * Why a sale could not be saved, and whether the order is to be dropped (flushed) or kept to try
 * again.
 */
public class SaveOrderError {

    private final String errorText;

    private final boolean flushOrder;

    public SaveOrderError(String errorText, boolean flushOrder) {
        this.errorText = errorText;
        this.flushOrder = flushOrder;
    }

    public String getErrorText() {
        return errorText;
    }

    public boolean isFlushOrder() {
        return flushOrder;
    }
}
