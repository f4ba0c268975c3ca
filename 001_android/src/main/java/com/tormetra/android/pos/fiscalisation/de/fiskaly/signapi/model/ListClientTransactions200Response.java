/*
 * data is null when the body has no data field, and the controller then treats the page as empty.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a client's transactions.
 */
public class ListClientTransactions200Response {

    @SerializedName("data")
    private List<TxResponse> data;

    public List<TxResponse> getData() {
        return data;
    }
}
