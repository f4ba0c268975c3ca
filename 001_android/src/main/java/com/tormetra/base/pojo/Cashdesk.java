/*
 * A plain bean for a cash register row. The number state appears twice: cashdesknumberstate_id is
 * the stored link and cashdesknumberstate an object that callers attach, and nothing here keeps
 * the two in step. The cashdesk number and device id are boxed Longs and may be null, while
 * synclogInserted and reportToWicloudState use 0 for not yet done.
 */
package com.tormetra.base.pojo;

/**
 * A cash register (Kasse) of this device: its number, its serial as reported to the tax office
 * and wicloud, the number state it counts receipts with, and how its report to wicloud went.
 */
public class Cashdesk {

    private long id;

    private long cashdesknumberstate_id;

    /**
     * Not stored; the row keeps only cashdesknumberstate_id.
     */
    private Cashdesknumberstate cashdesknumberstate;

    private String description;

    /**
     * Boxed, so a cashdesk can exist before it has a number.
     */
    private Long cashdesknumber;

    private Long device_id;

    private String cashdeskserial;

    /**
     * When the row was first saved for sync (ms UTC); 0 while it never was.
     */
    private long synclogInserted;

    /**
     * 1 when wicloud accepted the cashdesk, -1 when the report failed, 0 while not reported.
     */
    private int reportToWicloudState;

    /**
     * The error text kept for a report, read alongside reportToWicloudState.
     */
    private String reportToWicloudError;

    public Cashdesk() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCashdesknumberstate_id() {
        return cashdesknumberstate_id;
    }

    /**
     * Does not replace the attached cashdesknumberstate object; set that too if it is in use.
     */
    public void setCashdesknumberstate_id(long cashdesknumberstate_id) {
        this.cashdesknumberstate_id = cashdesknumberstate_id;
    }

    public Cashdesknumberstate getCashdesknumberstate() {
        return cashdesknumberstate;
    }

    /**
     * Does not update cashdesknumberstate_id; set it as well when attaching a different state.
     */
    public void setCashdesknumberstate(Cashdesknumberstate cashdesknumberstate) {
        this.cashdesknumberstate = cashdesknumberstate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCashdesknumber() {
        return cashdesknumber;
    }

    public void setCashdesknumber(Long cashdesknumber) {
        this.cashdesknumber = cashdesknumber;
    }

    public Long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Long device_id) {
        this.device_id = device_id;
    }

    public String getCashdeskserial() {
        return cashdeskserial;
    }

    public void setCashdeskserial(String cashdeskserial) {
        this.cashdeskserial = cashdeskserial;
    }

    public long getSynclogInserted() {
        return synclogInserted;
    }

    public void setSynclogInserted(long synclogInserted) {
        this.synclogInserted = synclogInserted;
    }

    public int getReportToWicloudState() {
        return reportToWicloudState;
    }

    /**
     * Expects one of 1, -1 or 0; the setter accepts any int.
     */
    public void setReportToWicloudState(int reportToWicloudState) {
        this.reportToWicloudState = reportToWicloudState;
    }

    public String getReportToWicloudError() {
        return reportToWicloudError;
    }

    public void setReportToWicloudError(String reportToWicloudError) {
        this.reportToWicloudError = reportToWicloudError;
    }
}
