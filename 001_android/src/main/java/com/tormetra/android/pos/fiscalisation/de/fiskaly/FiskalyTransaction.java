/*
 * Pairs a FiskalyCloudTSE with the UUID that identifies a transaction there.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly;

import com.tormetra.base.poji.tse.ITSETransaction;

import java.util.UUID;

/**
 * A transaction at the fiskaly TSS of a FiskalyCloudTSE. fiskaly takes the transaction id from
 * the caller, so a new transaction gets a random one; an existing one is addressed by setting its
 * id.
 */
public class FiskalyTransaction implements ITSETransaction {

    private final FiskalyCloudTSE tse;

    /**
     * Drawn when the object is made, so separate new transactions get differing ids. setTxNumber
     * replaces it to address an existing transaction.
     */
    private UUID txNumber = UUID.randomUUID();

    public FiskalyTransaction(FiskalyCloudTSE tse) {
        this.tse = tse;
    }

    public FiskalyCloudTSE getTse() {
        return tse;
    }

    public UUID getTxNumber() {
        return txNumber;
    }

    public void setTxNumber(UUID txNumber) {
        this.txNumber = txNumber;
    }
}
