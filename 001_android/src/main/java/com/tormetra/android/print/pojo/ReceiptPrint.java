/*
 * Carries the data of one receipt to PrinterStringBuilder.getReceiptText. That method reads
 * header, location, numbers, practice flag, items, total, payments, change, tax items, security
 * data and footer, in that order. Boxed fields can be null, while primitive ones start at zero or
 * false. Lists and nested objects are stored as the references passed to the setters.
 */
package com.tormetra.android.print.pojo;

import java.util.List;

/**
 * A receipt ready to be printed or sent as online receipt: its head (receipt id, layout texts,
 * carrier, numbers, date), item lines, payments, VAT summary and security data.
 */
public class ReceiptPrint {

    private Integer productorderTypeId;
    private String receiptId;
    /**
     * Null leaves the first line out of the printed receipt.
     */
    private String header;
    private String customername;
    private String customeraddress;
    private String taxnumber;
    private Long receiptDate;
    /**
     * Boxed, but getReceiptText formats it and adds it to change, so a receipt to be printed needs
     * it set.
     */
    private Double orderTotal;
    /**
     * Primitive, so an unset receipt number is 0 rather than null, unlike cashdeskNumber.
     */
    private long receiptnumber;
    private Long cashdeskNumber;
    /**
     * True makes getReceiptText add the line "TRAININGSBELEG" under the number line.
     */
    private boolean practisemodeReceipt;
    /**
     * Null means no change was given, and getReceiptText then prints neither the tendered amount
     * nor the change. When set, the tendered amount is printed as orderTotal plus change.
     */
    private Double change;
    /**
     * Printed as the last line of the receipt; null leaves it out.
     */
    private String footer;
    /**
     * Printed right after the header; null leaves it out.
     */
    private String locationName;
    /**
     * Printed in list order, one line per item.
     */
    private List<ReceiptitemPrint> receiptitemPrints;
    private List<PaymentPrint> paymentPrints;
    /**
     * The receipt text uses only the per-rate items of this object, not its overall sums.
     */
    private ReceiptTax receiptTax;
    /**
     * Null leaves out the TSE line.
     */
    private ReceiptSecurityData receiptSecurityData;
    private Integer loyaltyCoins;
    /**
     * Primitive flag, false unless set; it sits beside loyaltyCoins, which is boxed and so can be
     * null.
     */
    private boolean loyaltyCoinsMissed;

    public Integer getProductorderTypeId() {
        return productorderTypeId;
    }

    public void setProductorderTypeId(Integer productorderTypeId) {
        this.productorderTypeId = productorderTypeId;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getCustomeraddress() {
        return customeraddress;
    }

    public void setCustomeraddress(String customeraddress) {
        this.customeraddress = customeraddress;
    }

    public String getTaxnumber() {
        return taxnumber;
    }

    public void setTaxnumber(String taxnumber) {
        this.taxnumber = taxnumber;
    }

    public Long getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(Long receiptDate) {
        this.receiptDate = receiptDate;
    }

    public Double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public long getReceiptnumber() {
        return receiptnumber;
    }

    public void setReceiptnumber(long receiptnumber) {
        this.receiptnumber = receiptnumber;
    }

    public Long getCashdeskNumber() {
        return cashdeskNumber;
    }

    public void setCashdeskNumber(Long cashdeskNumber) {
        this.cashdeskNumber = cashdeskNumber;
    }

    public boolean isPractisemodeReceipt() {
        return practisemodeReceipt;
    }

    public void setPractisemodeReceipt(boolean practisemodeReceipt) {
        this.practisemodeReceipt = practisemodeReceipt;
    }

    public Double getChange() {
        return change;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public List<ReceiptitemPrint> getReceiptitemPrints() {
        return receiptitemPrints;
    }

    public void setReceiptitemPrints(List<ReceiptitemPrint> receiptitemPrints) {
        this.receiptitemPrints = receiptitemPrints;
    }

    public List<PaymentPrint> getPaymentPrints() {
        return paymentPrints;
    }

    public void setPaymentPrints(List<PaymentPrint> paymentPrints) {
        this.paymentPrints = paymentPrints;
    }

    public ReceiptTax getReceiptTax() {
        return receiptTax;
    }

    public void setReceiptTax(ReceiptTax receiptTax) {
        this.receiptTax = receiptTax;
    }

    public ReceiptSecurityData getReceiptSecurityData() {
        return receiptSecurityData;
    }

    public void setReceiptSecurityData(ReceiptSecurityData receiptSecurityData) {
        this.receiptSecurityData = receiptSecurityData;
    }

    public Integer getLoyaltyCoins() {
        return loyaltyCoins;
    }

    public void setLoyaltyCoins(Integer loyaltyCoins) {
        this.loyaltyCoins = loyaltyCoins;
    }

    public boolean isLoyaltyCoinsMissed() {
        return loyaltyCoinsMissed;
    }

    public void setLoyaltyCoinsMissed(boolean loyaltyCoinsMissed) {
        this.loyaltyCoinsMissed = loyaltyCoinsMissed;
    }
}
