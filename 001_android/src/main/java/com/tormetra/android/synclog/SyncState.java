/*
 * Plain bean for one sync outcome: WibaseSyncUtils reads row 1 of it, and SyncApp.clean deletes
 * all its rows.
 */
package com.tormetra.android.synclog;

/**
 * How the last sync ended: 0 when it succeeded, else its error code.
 */
public class SyncState {

    private long id;

    private long lasterrorcode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLasterrorcode() {
        return lasterrorcode;
    }

    public void setLasterrorcode(long lasterrorcode) {
        this.lasterrorcode = lasterrorcode;
    }
}
