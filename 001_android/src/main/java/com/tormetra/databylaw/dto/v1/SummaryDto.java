/*
 * Carrier of one closing's totals for the server, filled through setters. Unlike DataByLawDto it
 * is not signed.
 */
package com.tormetra.databylaw.dto.v1;

/**
 * The totals of one cashpoint closing (clientObjectId: the closing's local id).
 */
public class SummaryDto {

    /**
     * Links these totals to the DataByLawDto sent for the same closing, which carries the same
     * local id.
     */
    private long clientObjectId;
    private long cashbookId;
    private long starttime;
    /**
     * Boxed, so a closing without an end time can carry null.
     */
    private Long endtime;
    private double total;
    private long transactioncount;
    private boolean practisemode;

    public void setClientObjectId(long clientObjectId) {
        this.clientObjectId = clientObjectId;
    }

    public void setCashbookId(long cashbookId) {
        this.cashbookId = cashbookId;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTransactioncount(long transactioncount) {
        this.transactioncount = transactioncount;
    }

    public void setPractisemode(boolean practisemode) {
        this.practisemode = practisemode;
    }
}
