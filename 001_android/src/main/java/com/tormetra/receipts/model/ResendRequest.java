/*
 * Carries the e-mail address and the four values a stored receipt is matched by; setters store
 * values as given, with no check of the address.
 */
package com.tormetra.receipts.model;

import org.threeten.bp.OffsetDateTime;

/**
 * Asks the online receipt service to send a stored receipt again to an e-mail address; the receipt
 * is found by receipt number, cashdesk number, date and total.
 */
public class ResendRequest {

    private String email;
    private Long receiptNumber;
    private Long cashDeskNumber;
    private OffsetDateTime date;
    /**
     * A Double here, while Receipt keeps its total as a BigDecimal.
     */
    private Double total;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setReceiptNumber(Long receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public void setCashDeskNumber(Long cashDeskNumber) {
        this.cashDeskNumber = cashDeskNumber;
    }

    /**
     * An OffsetDateTime, so the date keeps its UTC offset.
     */
    public void setDate(OffsetDateTime date) {
        this.date = date;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
