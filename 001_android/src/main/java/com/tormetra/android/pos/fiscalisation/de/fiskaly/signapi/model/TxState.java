/*
 * Gson uses the SerializedName strings to read and write the states; getValue gives callers the
 * same string, for example as a states[] query value.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a fiskaly transaction: open, or ended with a receipt or without one.
 */
public enum TxState {
    @SerializedName("ACTIVE")
    ACTIVE("ACTIVE"),
    @SerializedName("FINISHED")
    FINISHED("FINISHED"),
    @SerializedName("CANCELLED")
    CANCELLED("CANCELLED");

    private final String value;

    TxState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
