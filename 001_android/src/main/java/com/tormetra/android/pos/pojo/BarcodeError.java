/*
 * The resource id and the scanned code are fixed at construction; callers must check for 0 before
 * resolving the id as a string.
 */
package com.tormetra.android.pos.pojo;

/**
 * A scanned barcode that found nothing: a string resource (0 for none) and the code itself.
 */
public class BarcodeError {

    private final int errorResId;

    private final String additionalText;

    public BarcodeError(int errorResId, String additionalText) {
        this.errorResId = errorResId;
        this.additionalText = additionalText;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public String getAdditionalText() {
        return additionalText;
    }
}
