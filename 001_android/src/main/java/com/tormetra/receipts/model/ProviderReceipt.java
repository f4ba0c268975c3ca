/*
 * Builds a provider receipt one line at a time. addLinesItem creates the list on first use and
 * returns this, so calls can be chained.
 */
package com.tormetra.receipts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment provider's receipt (customer or merchant copy) as its text lines.
 */
public class ProviderReceipt {

    private List<ProviderReceiptLine> lines;

    public ProviderReceipt addLinesItem(ProviderReceiptLine item) {
        if (this.lines == null) {
            this.lines = new ArrayList<>();
        }
        this.lines.add(item);
        return this;
    }
}
