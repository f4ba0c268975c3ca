/*
 * Holds an export answer as Gson reads it. The state is a plain string, and only three states have
 * constants, which the controller compares by equals; any other string counts as final.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A TAR export of a TSS: its id, the TSS and its state (PENDING, WORKING, COMPLETED, or CANCELLED,
 * EXPIRED, DELETED, ERROR when it will not complete).
 */
public class ExportResponse {

    public static final String STATE_COMPLETED = "COMPLETED";
    public static final String STATE_PENDING = "PENDING";
    public static final String STATE_WORKING = "WORKING";

    @SerializedName("_id")
    private UUID id;

    @SerializedName("tss_id")
    private UUID tssId;

    @SerializedName("state")
    private String state;

    public UUID getId() {
        return id;
    }

    public UUID getTssId() {
        return tssId;
    }

    public String getState() {
        return state;
    }
}
