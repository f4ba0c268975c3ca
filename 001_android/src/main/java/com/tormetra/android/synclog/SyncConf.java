/*
 * Stored as row 1. SyncApp.init fills the sync URL, register writes deviceuid, and runSync reads
 * both before every request.
 */
package com.tormetra.android.synclog;

/**
 * This device's sync configuration (row 1): the sync server's address from the licence, the uid
 * the sync server knows the device by, and the licence customer the synced data belongs to.
 */
public class SyncConf {

    private long id;

    /**
     * Copied from the registration answer. When it is null or blank, runSync registers the device
     * before pulling data.
     */
    private String deviceuid;

    /**
     * runSync returns ERROR_NO_CONNECTION without any request when this is missing or not a valid
     * URL.
     */
    private String syncurl;

    /**
     * The licence customer the data was synced for; another customer on the licence means the
     * data has to be cleaned.
     */
    private String customer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceuid() {
        return deviceuid;
    }

    public void setDeviceuid(String deviceuid) {
        this.deviceuid = deviceuid;
    }

    public String getSyncurl() {
        return syncurl;
    }

    public void setSyncurl(String syncurl) {
        this.syncurl = syncurl;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
