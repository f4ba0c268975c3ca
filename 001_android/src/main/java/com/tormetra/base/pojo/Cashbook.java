/*
 * A plain bean for one cashbook row. Its ids link it to its cashdesk, location, shift, workflow
 * log and principal; the times and receipt numbers bound the period; and string fields carry the
 * currency, app version and the principal's tax data. Fields that may be missing are boxed (Long,
 * String), so an open or unused cashbook can leave them null, while the primitive ids and
 * starttime read 0 until set. The class does no checks: callers must keep endreceiptnumber at or
 * above startreceiptnumber and set changed whenever they alter a field.
 */
package com.tormetra.base.pojo;

/**
 * One cashbook (Kassenbuch) of a cashdesk: the business period from opening the till to the Z
 * report, with its receipt number range, its Z number and the principal's tax data.
 */
public class Cashbook {

    private long id;

    private long cashdesk_id;

    private long location_id;

    private long shift_id;

    private long workflowlog_id;

    private long principal_id;

    /**
     * Start of the cashbook (ms UTC).
     */
    private long starttime;

    /**
     * End of the cashbook (ms UTC); null while it is open.
     */
    private Long endtime;

    /**
     * Number of the first receipt; null until the first sale.
     */
    private Long startreceiptnumber;

    /**
     * Number of the last receipt; null until the cashbook is closed.
     */
    private Long endreceiptnumber;

    /**
     * The Z number, boxed so that a cashbook without one keeps it null rather than 0.
     */
    private Long zbonnumber;

    /**
     * Whether the cashbook ran in practice mode; the number state keeps a separate counter,
     * lastpractisemodereceiptnumber, for such receipts.
     */
    private boolean practisemode;

    private String currencyisocode;

    private String appversion;

    /**
     * Stored on the cashbook as plain strings beside principalname, apart from the Customer record
     * that also holds tax numbers, so changing one does not change the other.
     */
    private String taxnumber;

    private String taxregistration;

    private String principalname;

    /**
     * Why the cashbook was closed automatically; null if it was closed by hand.
     */
    private String correctionText;

    /**
     * True while a local change of the cashbook waits to be sent to the sync server.
     */
    private boolean changed;

    public Cashbook() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCashdesk_id() {
        return cashdesk_id;
    }

    public void setCashdesk_id(long cashdesk_id) {
        this.cashdesk_id = cashdesk_id;
    }

    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public long getShift_id() {
        return shift_id;
    }

    public void setShift_id(long shift_id) {
        this.shift_id = shift_id;
    }

    public long getWorkflowlog_id() {
        return workflowlog_id;
    }

    public void setWorkflowlog_id(long workflowlog_id) {
        this.workflowlog_id = workflowlog_id;
    }

    public long getPrincipal_id() {
        return principal_id;
    }

    public void setPrincipal_id(long principal_id) {
        this.principal_id = principal_id;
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

    /**
     * Null is accepted and leaves the cashbook counted as open.
     */
    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public Long getStartreceiptnumber() {
        return startreceiptnumber;
    }

    public void setStartreceiptnumber(Long startreceiptnumber) {
        this.startreceiptnumber = startreceiptnumber;
    }

    public Long getEndreceiptnumber() {
        return endreceiptnumber;
    }

    /**
     * Stays null until closing; set it together with endtime so that a closed cashbook has both.
     */
    public void setEndreceiptnumber(Long endreceiptnumber) {
        this.endreceiptnumber = endreceiptnumber;
    }

    public Long getZbonnumber() {
        return zbonnumber;
    }

    public void setZbonnumber(Long zbonnumber) {
        this.zbonnumber = zbonnumber;
    }

    public boolean isPractisemode() {
        return practisemode;
    }

    public void setPractisemode(boolean practisemode) {
        this.practisemode = practisemode;
    }

    public String getCurrencyisocode() {
        return currencyisocode;
    }

    public void setCurrencyisocode(String currencyisocode) {
        this.currencyisocode = currencyisocode;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getTaxnumber() {
        return taxnumber;
    }

    public void setTaxnumber(String taxnumber) {
        this.taxnumber = taxnumber;
    }

    public String getTaxregistration() {
        return taxregistration;
    }

    public void setTaxregistration(String taxregistration) {
        this.taxregistration = taxregistration;
    }

    public String getPrincipalname() {
        return principalname;
    }

    public void setPrincipalname(String principalname) {
        this.principalname = principalname;
    }

    public String getCorrectionText() {
        return correctionText;
    }

    /**
     * Pass null for a cashbook closed by hand; any text marks an automatic close.
     */
    public void setCorrectionText(String correctionText) {
        this.correctionText = correctionText;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Nothing in this class sets the flag by itself; every caller that changes a field must set it
     * to true, and it should be cleared only once the change has been sent.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
