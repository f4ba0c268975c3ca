/*
 * Write-only: the setters fill both fields for the upsert, and Gson writes them as process_type
 * and process_data.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Process data of a transaction as it is signed: its type and the data, Base64.
 */
public class ProcessDataRaw {

    @SerializedName("process_type")
    private String processType;

    @SerializedName("process_data")
    private String processData;

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public void setProcessData(String processData) {
        this.processData = processData;
    }
}
