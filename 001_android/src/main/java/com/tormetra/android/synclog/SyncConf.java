package com.tormetra.android.synclog;

/**
 * This device's sync configuration (row 1): the uid the sync server knows the device by.
 */
public class SyncConf {

    private long id;

    private String deviceuid;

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
}
