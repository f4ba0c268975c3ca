/*
 * Holds the receipt-wide VAT sums plus one ReceiptTaxItem per rate. The class neither computes nor
 * checks that the per-rate sums add up to these totals.
 */
package com.tormetra.android.print.pojo;

import java.util.List;

/**
 * The VAT summary of a receipt print: gross, net and tax sums over all items, and per VAT rate.
 */
public class ReceiptTax {

    private Double bruttoSum;
    private Double netSum;
    private Double taxSum;
    /**
     * getReceiptText walks this list for its VAT lines, in list order, and needs it set, even if
     * empty.
     */
    private List<ReceiptTaxItem> receiptTaxItems;

    public Double getBruttoSum() {
        return bruttoSum;
    }

    public void setBruttoSum(Double bruttoSum) {
        this.bruttoSum = bruttoSum;
    }

    public Double getNetSum() {
        return netSum;
    }

    public void setNetSum(Double netSum) {
        this.netSum = netSum;
    }

    public Double getTaxSum() {
        return taxSum;
    }

    public void setTaxSum(Double taxSum) {
        this.taxSum = taxSum;
    }

    public List<ReceiptTaxItem> getReceiptTaxItems() {
        return receiptTaxItems;
    }

    public void setReceiptTaxItems(List<ReceiptTaxItem> receiptTaxItems) {
        this.receiptTaxItems = receiptTaxItems;
    }
}
