/*
 * Records one period of a cashdesk using a TSE: the type as a TSEType name, the serial and
 * certification id, the start time, an optional end time, and a flag for whether the period has
 * been reported. An open period has endtimeraw null, and closing it means setting the end time.
 * The report flag is independent of both times.
 */
package com.tormetra.base.pojo;

/**
 * One period in which a cashdesk signed with one TSE: the TSE's type, serial and BSI
 * certification id, start and end, and whether the usage has been reported to wicloud.
 */
public class Tseusing {

    private long id;

    private long cashdesk_id;

    /**
     * A TSEType name.
     */
    private String type;

    private String bsiCertificationId;

    private String serial;

    /**
     * Kept as a long like endtimeraw; nothing here checks that the end time follows the start
     * time.
     */
    private long starttimeraw;

    /**
     * Null while the TSE is still in use.
     */
    private Long endtimeraw;

    /**
     * Starts false for a new object.
     */
    private boolean sendToWicloud;

    public Tseusing() {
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

    public String getType() {
        return type;
    }

    /**
     * Takes any string; pass TSEType.getName() so the value matches a constant.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getBsiCertificationId() {
        return bsiCertificationId;
    }

    public void setBsiCertificationId(String bsiCertificationId) {
        this.bsiCertificationId = bsiCertificationId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public long getStarttimeraw() {
        return starttimeraw;
    }

    public void setStarttimeraw(long starttimeraw) {
        this.starttimeraw = starttimeraw;
    }

    public Long getEndtimeraw() {
        return endtimeraw;
    }

    public void setEndtimeraw(Long endtimeraw) {
        this.endtimeraw = endtimeraw;
    }

    public boolean isSendToWicloud() {
        return sendToWicloud;
    }

    public void setSendToWicloud(boolean sendToWicloud) {
        this.sendToWicloud = sendToWicloud;
    }
}
