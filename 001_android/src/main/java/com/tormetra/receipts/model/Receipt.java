/*
 * Holds a receipt's data in boxed fields that stay null until their setter runs, so null means not
 * given, which is not the same as false or zero. Each setter stores its argument unchecked and
 * uncopied: items and payments stay the caller's list objects, so later changes to those lists
 * show in the receipt. Nested ReceiptItem, Payment, ReceiptTax and TseData objects carry the
 * lines, payments, VAT summary and security data.
 */
package com.tormetra.receipts.model;

import java.math.BigDecimal;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

/**
 * A receipt as the online receipt service keeps it, for the customer to fetch: head, items,
 * payments, VAT summary and TSE data. Sent as JSON under these field names.
 */
public class Receipt {

    private Boolean canceled;
    private String receiptId;
    private String header;
    private String carrierName;
    private String carrierAddress;
    private String taxNumber;
    /**
     * Keeps the local time together with its UTC offset, so 10:00+01:00 and 09:00Z stay distinct
     * values though they name the same instant.
     */
    private OffsetDateTime receiptDate;
    /**
     * The total is an exact BigDecimal, whereas change below is a binary Double, in which an
     * amount such as 0.10 has no exact value.
     */
    private BigDecimal receiptTotal;
    private Long receiptNumber;
    private Boolean practisemode;
    private Long cashDeskNumber;
    private Double change;
    private String footer;
    private String location;
    private String receiptCurrency;
    /**
     * Null when no items were set, which differs from an empty list.
     */
    private List<ReceiptItem> items;
    private List<Payment> payments;
    private ReceiptTax receiptTax;
    private TseData tseData;
    private Integer loyaltyCoins;
    /**
     * Boxed like the other flags, so null is neither true nor false.
     */
    private Boolean loyaltyCoinsMissed;

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCarrierAddress(String carrierAddress) {
        this.carrierAddress = carrierAddress;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public void setReceiptDate(OffsetDateTime receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptTotal(BigDecimal receiptTotal) {
        this.receiptTotal = receiptTotal;
    }

    public void setReceiptNumber(Long receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setPractisemode(Boolean practisemode) {
        this.practisemode = practisemode;
    }

    public void setCashDeskNumber(Long cashDeskNumber) {
        this.cashDeskNumber = cashDeskNumber;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setReceiptCurrency(String receiptCurrency) {
        this.receiptCurrency = receiptCurrency;
    }

    public void setItems(List<ReceiptItem> items) {
        this.items = items;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public void setReceiptTax(ReceiptTax receiptTax) {
        this.receiptTax = receiptTax;
    }

    public void setTseData(TseData tseData) {
        this.tseData = tseData;
    }

    public void setLoyaltyCoins(Integer loyaltyCoins) {
        this.loyaltyCoins = loyaltyCoins;
    }

    public void setLoyaltyCoinsMissed(Boolean loyaltyCoinsMissed) {
        this.loyaltyCoinsMissed = loyaltyCoinsMissed;
    }
}
