package com.tormetra.android.common.pojo;

/**
 * A status code with an optional description, 0 meaning success.
 */
public class SimpleStatusResponse {

    private long status;

    private String description;

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
