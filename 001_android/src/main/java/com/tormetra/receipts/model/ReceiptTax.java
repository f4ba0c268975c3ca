/*
 * Holds the receipt-wide sums and one ReceiptTaxItem per rate; setters store values unchecked, so
 * no sum is computed here or checked against another.
 */
package com.tormetra.receipts.model;

import java.util.List;

/**
 * The VAT summary of a receipt: gross, net and tax sums, and the same per VAT rate.
 */
public class ReceiptTax {

    private Double grossSum;
    private Double netSum;
    private Double taxSum;
    /**
     * Null until set; kept as the caller's list object.
     */
    private List<ReceiptTaxItem> receiptTaxItems;

    public void setGrossSum(Double grossSum) {
        this.grossSum = grossSum;
    }

    public void setNetSum(Double netSum) {
        this.netSum = netSum;
    }

    public void setTaxSum(Double taxSum) {
        this.taxSum = taxSum;
    }

    public void setReceiptTaxItems(List<ReceiptTaxItem> receiptTaxItems) {
        this.receiptTaxItems = receiptTaxItems;
    }
}
