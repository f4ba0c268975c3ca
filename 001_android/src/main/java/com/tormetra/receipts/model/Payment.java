/*
 * Model of one payment on a receipt, filled field by field through setters. The provider fields
 * and the two receipts stay null unless they are set.
 */
package com.tormetra.receipts.model;

/**
 * One payment of a receipt, with the payment provider's data and receipts when paid by card.
 */
public class Payment {

    private String type;
    /**
     * Boxed, so a payment can carry no amount at all.
     */
    private Double amount;
    private String provider;
    private String providerReceipturl;
    private String providerTransaction;
    /**
     * The customer and merchant copies are separate ProviderReceipt objects, each built line by
     * line.
     */
    private ProviderReceipt providerCustomerReceipt;
    private ProviderReceipt providerMerchantReceipt;

    public void setType(String type) {
        this.type = type;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderReceipturl(String providerReceipturl) {
        this.providerReceipturl = providerReceipturl;
    }

    public void setProviderTransaction(String providerTransaction) {
        this.providerTransaction = providerTransaction;
    }

    public void setProviderCustomerReceipt(ProviderReceipt providerCustomerReceipt) {
        this.providerCustomerReceipt = providerCustomerReceipt;
    }

    public void setProviderMerchantReceipt(ProviderReceipt providerMerchantReceipt) {
        this.providerMerchantReceipt = providerMerchantReceipt;
    }
}
