/*
 * Filled through setters and written by Gson, which leaves out null fields. A body with only a
 * state is therefore sent as {"state": ...}, without client_id or schema.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Body of a transaction upsert (PUT tss/{tss_id}/tx/{tx_id}): the state the transaction goes to,
 * the client it belongs to and, when it ends, its process data.
 */
public class UpsertTransactionRequest {

    @SerializedName("state")
    private TxState state;

    @SerializedName("client_id")
    private UUID clientId;

    @SerializedName("schema")
    private MiddlewareTxRequestSchema schema;

    public TxState getState() {
        return state;
    }

    public void setState(TxState state) {
        this.state = state;
    }

    public void setClientId(UUID clientId) {
        this.clientId = clientId;
    }

    public void setSchema(MiddlewareTxRequestSchema schema) {
        this.schema = schema;
    }
}
