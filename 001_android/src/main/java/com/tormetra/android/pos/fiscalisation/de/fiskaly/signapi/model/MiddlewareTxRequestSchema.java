/*
 * Serialized as schema.raw inside the upsert body; a null raw is left out by Gson.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * The schema part of a transaction upsert; the app sends its process data raw.
 */
public class MiddlewareTxRequestSchema {

    @SerializedName("raw")
    private ProcessDataRaw raw;

    public void setRaw(ProcessDataRaw raw) {
        this.raw = raw;
    }
}
