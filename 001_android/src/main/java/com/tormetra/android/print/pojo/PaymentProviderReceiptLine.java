/*
 * A single line of provider receipt text, one object per entry of PaymentProviderReceipt's list.
 */
package com.tormetra.android.print.pojo;

/**
 * One text line of a payment provider's receipt.
 */
public class PaymentProviderReceiptLine {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
