/*
 * One row per type named in the registration answer. runSync asks for changes since synclogid and
 * stores the new id together with the rows.
 */
package com.tormetra.android.synclog;

/**
 * A data type the device pulls from the sync server, with the last sync log id it has of it.
 */
public class SyncSelectTypeConf {

    private long id;

    /**
     * The POJO simple name looked up by SyncService.getPojoClass.
     */
    private String type;

    /**
     * Starts at 0 for a new type, so its first pull asks for every change since 0.
     */
    private long synclogid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSynclogid() {
        return synclogid;
    }

    public void setSynclogid(long synclogid) {
        this.synclogid = synclogid;
    }
}
