/*
 * A plain bean holding the counters a cashdesk numbers its receipts, Z reports and practice
 * receipts with, plus a hash and a sync flag. All counters start at 0 for a new instance. Because
 * the hash covers the id and the numbers, any change made through the setters leaves it stale
 * until it is written again.
 */
package com.tormetra.base.pojo;

/**
 * The running numbers of a cashdesk: last receipt number, last Z-report number and last
 * practice-mode receipt number.
 */
public class Cashdesknumberstate {

    private long id;

    private long lastreceiptnumber;

    private long lastzbonnumber;

    private long lastpractisemodereceiptnumber;

    /**
     * Hash over the id and the numbers, written by CashdesknumberstateDao.hashAndSave.
     */
    private String hash;

    /**
     * True while a local change of the state waits to be sent to the sync server.
     */
    private boolean changed;

    public Cashdesknumberstate() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLastreceiptnumber() {
        return lastreceiptnumber;
    }

    /**
     * Changing a number does not refresh hash; it must be recomputed before the row is saved, or
     * the stored hash no longer matches the numbers.
     */
    public void setLastreceiptnumber(long lastreceiptnumber) {
        this.lastreceiptnumber = lastreceiptnumber;
    }

    public long getLastzbonnumber() {
        return lastzbonnumber;
    }

    public void setLastzbonnumber(long lastzbonnumber) {
        this.lastzbonnumber = lastzbonnumber;
    }

    public long getLastpractisemodereceiptnumber() {
        return lastpractisemodereceiptnumber;
    }

    public void setLastpractisemodereceiptnumber(long lastpractisemodereceiptnumber) {
        this.lastpractisemodereceiptnumber = lastpractisemodereceiptnumber;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Must be set to true along with any counter change, or the new numbers are not sent to the
     * sync server.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
