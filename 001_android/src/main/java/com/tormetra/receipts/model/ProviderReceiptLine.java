/*
 * Holds one receipt line's text; setText stores the string as given, null included.
 */
package com.tormetra.receipts.model;

/**
 * One text line of a payment provider's receipt.
 */
public class ProviderReceiptLine {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
