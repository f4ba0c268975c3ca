/*
 * Pairs a row's text with its Double amount; both stay null until set.
 */
package com.tormetra.receipts.model;

/**
 * A text row under a receipt item, with the amount it adds (0 for text only).
 */
public class ReceiptItemRow {

    private String text;
    private Double value;

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
