/*
 * Wraps a TransactionRequest with fiskaly's revision, target TxState and the client and TSS UUIDs.
 * Process data, type and operation are forwarded unchanged from the wrapped request, so the bytes
 * built by TSE.createEndTransactionRequest reach the caller as they are. This class does not
 * expose the wrapped transaction number. All fields are final and set in the one constructor.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly;

import com.tormetra.android.pos.fiscalisation.de.TransactionRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxState;
import com.tormetra.base.poji.tse.ITransactionRequest;

import java.util.UUID;

/**
 * A transaction step for fiskaly: the request to sign, the revision the transaction gets with it,
 * the state it goes to, and the client and TSS it belongs to.
 */
public class FiskalyTransactionRequest implements ITransactionRequest {

    private final TransactionRequest transactionRequest;

    private final int revision;

    private final TxState txState;

    private final UUID fiskalyClientId;

    private final UUID fiskalyTssId;

    public FiskalyTransactionRequest(TransactionRequest transactionRequest, int revision, TxState txState,
                                     UUID fiskalyClientId, UUID fiskalyTssId) {
        this.transactionRequest = transactionRequest;
        this.revision = revision;
        this.txState = txState;
        this.fiskalyClientId = fiskalyClientId;
        this.fiskalyTssId = fiskalyTssId;
    }

    public int getRevision() {
        return revision;
    }

    public TxState getTxState() {
        return txState;
    }

    public UUID getFiskalyClientId() {
        return fiskalyClientId;
    }

    public UUID getFiskalyTssId() {
        return fiskalyTssId;
    }

    /**
     * Returns the wrapped request's array itself, not a copy.
     */
    public byte[] getProcessData() {
        return transactionRequest.getProcessData();
    }

    public String getProcessType() {
        return transactionRequest.getProcessType();
    }

    public String getOperation() {
        return transactionRequest.getOperation();
    }
}
