/*
 * A device id range as stored by the register step, with each row written under the server's id
 * after all old ranges are deleted.
 */
package com.tormetra.android.synclog;

/**
 * A range of ids the sync server gave this device for the rows it creates.
 */
public class IdRange {

    private long id;

    /**
     * startid and endid are taken from the registration answer as sent.
     */
    private long startid;

    private long endid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartid() {
        return startid;
    }

    public void setStartid(long startid) {
        this.startid = startid;
    }

    public long getEndid() {
        return endid;
    }

    public void setEndid(long endid) {
        this.endid = endid;
    }
}
