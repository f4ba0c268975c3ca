/*
 * Wraps the ordered text lines of one provider receipt copy. The setter keeps the list reference
 * it is given.
 */
package com.tormetra.android.print.pojo;

import java.util.List;

/**
 * A payment provider's receipt (customer or merchant copy) as text lines.
 */
public class PaymentProviderReceipt {

    private List<PaymentProviderReceiptLine> lines;

    public List<PaymentProviderReceiptLine> getLines() {
        return lines;
    }

    public void setLines(List<PaymentProviderReceiptLine> lines) {
        this.lines = lines;
    }
}
