/*
 * Holds one rate's gross, net and tax sums and the rate as Doubles, plus its short description;
 * ReceiptTax keeps these in a list, and nothing here checks that the sums agree.
 */
package com.tormetra.receipts.model;

/**
 * The sums of one VAT rate of a receipt.
 */
public class ReceiptTaxItem {

    private Double grossSum;
    private Double netSum;
    private Double taxRate;
    private Double taxSum;
    private String vatShortDescription;

    public void setGrossSum(Double grossSum) {
        this.grossSum = grossSum;
    }

    public void setNetSum(Double netSum) {
        this.netSum = netSum;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public void setTaxSum(Double taxSum) {
        this.taxSum = taxSum;
    }

    public void setVatShortDescription(String vatShortDescription) {
        this.vatShortDescription = vatShortDescription;
    }
}
