/*
 * Plain per-rate VAT record. getReceiptText prints its taxrate, taxSum and bruttoSum, each with
 * two decimals.
 */
package com.tormetra.android.print.pojo;

/**
 * The gross, net and tax sums of one VAT rate of a receipt print.
 */
public class ReceiptTaxItem {

    private Double bruttoSum;
    private Double netSum;
    /**
     * Printed followed by " %": 19.0 shows as "19,00 %" and 7.0 as "7,00 %".
     */
    private Double taxrate;
    private Double taxSum;
    /**
     * A plain label string stored as given; the receipt text does not print it.
     */
    private String vatShortDescription;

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

    public Double getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(Double taxrate) {
        this.taxrate = taxrate;
    }

    public Double getTaxSum() {
        return taxSum;
    }

    public void setTaxSum(Double taxSum) {
        this.taxSum = taxSum;
    }

    public String getVatShortDescription() {
        return vatShortDescription;
    }

    public void setVatShortDescription(String vatShortDescription) {
        this.vatShortDescription = vatShortDescription;
    }
}
