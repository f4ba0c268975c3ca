/*
 * Read-only holder of a transaction's signature from the answer. The counter is boxed, so a
 * missing one stays null instead of 0.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signature the TSS gave a transaction step: its value (Base64), algorithm and the TSS's
 * signature counter.
 */
public class TxSignature {

    @SerializedName("value")
    private String value;

    @SerializedName("algorithm")
    private String algorithm;

    @SerializedName("counter")
    private Long counter;

    public String getValue() {
        return value;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Long getCounter() {
        return counter;
    }
}
