/*
 * Holds the totals of one cashpoint closing. DfkaTaxonomieV2Data extends this class, so store can
 * copy these fields from a closing into a summary by reflection, and both rows share one id. The
 * manager filters on valid, starttime and synced, and checkForResync filters on created.
 */
package com.tormetra.android.pos.law.dfka;

/**
 * The totals of one cashpoint closing, under the closing's id.
 */
public class DfkaSummary extends DfkaRow {

    private long cashbook_id;
    private long starttime;
    /**
     * Boxed, unlike starttime, because the cashbook's end time it is copied from is a Long.
     */
    private Long endtime;
    private double total;
    /**
     * Counts all orders of the cashbook, training and aborted receipts included.
     */
    private long transactioncount;
    private boolean practisemode;
    private boolean valid;
    /**
     * Build time in UTC milliseconds; checkForResync compares it with the last sync time.
     */
    private long created;

    public long getCashbook_id() {
        return cashbook_id;
    }

    public void setCashbook_id(long cashbook_id) {
        this.cashbook_id = cashbook_id;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public Long getEndtime() {
        return endtime;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public long getTransactioncount() {
        return transactioncount;
    }

    public void setTransactioncount(long transactioncount) {
        this.transactioncount = transactioncount;
    }

    public boolean isPractisemode() {
        return practisemode;
    }

    public void setPractisemode(boolean practisemode) {
        this.practisemode = practisemode;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
