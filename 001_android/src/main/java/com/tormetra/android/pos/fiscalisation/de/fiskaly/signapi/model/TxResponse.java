/*
 * Read by Gson from transaction answers and list pages. The boxed fields stay null when the answer
 * lacks them, and the class implements ITransactionResponse so that code outside this package can
 * take it. listAllClientTransactions may keep only the entries whose clientId matches.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;
import com.tormetra.base.poji.tse.ITransactionResponse;

import java.util.UUID;

/**
 * A fiskaly transaction as the TSS answers it: id, transaction number, state, client, start time
 * (unix seconds) and the signature of its latest step.
 */
public class TxResponse implements ITransactionResponse {

    @SerializedName("_id")
    private UUID id;

    @SerializedName("number")
    private Long number;

    @SerializedName("state")
    private TxState state;

    @SerializedName("client_id")
    private UUID clientId;

    @SerializedName("time_start")
    private Long timeStart;

    @SerializedName("signature")
    private TxSignature signature;

    public UUID getId() {
        return id;
    }

    public Long getNumber() {
        return number;
    }

    public TxState getState() {
        return state;
    }

    public UUID getClientId() {
        return clientId;
    }

    public Long getTimeStart() {
        return timeStart;
    }

    public TxSignature getSignature() {
        return signature;
    }
}
