/*
 * Plain holder for one payment, read by PrinterStringBuilder.getReceiptText. That method prints
 * each payment as "label  amount", in the order of the receipt's payment list.
 */
package com.tormetra.android.print.pojo;

/**
 * One payment of a receipt print: the payment type's label and amount, and for card payments the
 * provider's data and receipts.
 */
public class PaymentPrint {

    /**
     * Printed as given, before the amount.
     */
    private String paymenttypeLabel;
    /**
     * Boxed, so it can be unset. The receipt text shows it in the two-decimal money format, e.g.
     * 20.0 as "20,00".
     */
    private Double paymenttypeValue;
    /**
     * Provider name, receipt URL and transaction reference are plain strings kept as set;
     * getReceiptText prints none of them.
     */
    private String provider;
    private String providerReceipturl;
    private String providerTransaction;
    /**
     * Customer and merchant copies are separate objects, each holding its own list of text lines.
     */
    private PaymentProviderReceipt providerCustomerReceipt;
    private PaymentProviderReceipt providerMerchantReceipt;

    public String getPaymenttypeLabel() {
        return paymenttypeLabel;
    }

    public void setPaymenttypeLabel(String paymenttypeLabel) {
        this.paymenttypeLabel = paymenttypeLabel;
    }

    public Double getPaymenttypeValue() {
        return paymenttypeValue;
    }

    public void setPaymenttypeValue(Double paymenttypeValue) {
        this.paymenttypeValue = paymenttypeValue;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProviderReceipturl() {
        return providerReceipturl;
    }

    public void setProviderReceipturl(String providerReceipturl) {
        this.providerReceipturl = providerReceipturl;
    }

    public String getProviderTransaction() {
        return providerTransaction;
    }

    public void setProviderTransaction(String providerTransaction) {
        this.providerTransaction = providerTransaction;
    }

    public PaymentProviderReceipt getProviderCustomerReceipt() {
        return providerCustomerReceipt;
    }

    public void setProviderCustomerReceipt(PaymentProviderReceipt providerCustomerReceipt) {
        this.providerCustomerReceipt = providerCustomerReceipt;
    }

    public PaymentProviderReceipt getProviderMerchantReceipt() {
        return providerMerchantReceipt;
    }

    public void setProviderMerchantReceipt(PaymentProviderReceipt providerMerchantReceipt) {
        this.providerMerchantReceipt = providerMerchantReceipt;
    }
}
