/*
 * Loads and stores a cashdesk's receipt-number state through the shared SQLite helper, and keeps a
 * SHA-256 hash of its three counters beside it. hashAndSave computes the hash from the current
 * numbers, then writes the row. isHashValid recomputes the hash and compares it with the stored
 * one, so any change to the counters made without hashAndSave shows up as invalid. The state of a
 * cashdesk is found by first loading the Cashdesk row and then following its
 * cashdesknumberstate_id.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Cashdesknumberstate;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;

/**
 * Reads and writes the cashdesknumberstate table.
 */
public class CashdesknumberstateDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public CashdesknumberstateDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Null when no number state has this id.
     */
    public Cashdesknumberstate getObjectById(long id) {
        return sqlHelper.select(Cashdesknumberstate.class, id);
    }

    /**
     * The number state the cashdesk counts with; null when the cashdesk or its state is unknown.
     */
    public Cashdesknumberstate getObjectByCashdeskId(long cashdeskId) {
        // Two lookups: the cashdesk row first, then the state it points to. An unknown state id
        // gives null through getObjectById.
        Cashdesk cashdesk = sqlHelper.select(Cashdesk.class, cashdeskId);
        return cashdesk != null ? getObjectById(cashdesk.getCashdesknumberstate_id()) : null;
    }

    /**
     * Writes the number state; a new one gets its id here.
     */
    public void save(Cashdesknumberstate cashdesknumberstate) {
        sqlHelper.update(cashdesknumberstate);
    }

    /**
     * Stores the state's hash and writes it; a local change is flagged for the sync server. The
     * hash algorithm of the original app is not known: this one is SHA-256 (lower-case hex) over
     * "lastreceiptnumber;lastzbonnumber;lastpractisemodereceiptnumber".
     */
    public void hashAndSave(Cashdesknumberstate cashdesknumberstate, boolean isLocalChange) {
        // The hash is computed before the write, so the stored hash always belongs to the numbers
        // written in the same save.
        cashdesknumberstate.setHash(hash(cashdesknumberstate));
        if (isLocalChange) {
            cashdesknumberstate.setChanged(true);
        }
        // Goes through the plain save, so the id assignment for a new state happens there too.
        save(cashdesknumberstate);
    }

    /**
     * Whether the stored hash still matches the state's numbers.
     */
    public boolean isHashValid(Cashdesknumberstate cashdesknumberstate) {
        // The freshly computed hash is never null, so a state with no stored hash always counts as
        // invalid.
        return hash(cashdesknumberstate).equals(cashdesknumberstate.getHash());
    }

    private static String hash(Cashdesknumberstate cashdesknumberstate) {
        // The semicolons keep counters apart that would otherwise run together. For example,
        // 12;3;7 and 1;23;7 give different inputs, whereas 1237 would be the same for both.
        String numbers = cashdesknumberstate.getLastreceiptnumber() + ";" + cashdesknumberstate.getLastzbonnumber()
                + ";" + cashdesknumberstate.getLastpractisemodereceiptnumber();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(numbers.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 treats the digest as positive. Because it drops leading
            // zero bytes, %064x pads back to the full 64 hex digits of a 32-byte SHA-256 digest.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path turns a checked exception
            // that should not occur into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public void delete(long id) {
        sqlHelper.delete(Cashdesknumberstate.class, id);
    }
}
