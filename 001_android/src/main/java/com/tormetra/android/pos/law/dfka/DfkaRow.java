/*
 * Base for the stored law rows: gives each one its row id and the synced flag that the upload code
 * sets and queries.
 */
package com.tormetra.android.pos.law.dfka;

/**
 * A stored law-data row with the flag whether the data-by-law server has it.
 */
public abstract class DfkaRow {

    private long id;
    private boolean synced;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
