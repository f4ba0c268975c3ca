/*
 * success is a primitive boolean, so it reads false when never set, while wicloudError reads null.
 */
package de.tormetra.mobile.wicloud.client.v2.models.tss;

import de.tormetra.mobile.wicloud.client.v2.models.WicloudError;

/**
 * Wicloud's answer to reporting a TSE usage: whether it was stored, or the error.
 */
public class AddTSEUsingResponse {

    private boolean success;

    private WicloudError wicloudError;

    public boolean getSuccess() {
        return success;
    }

    public WicloudError getWicloudError() {
        return wicloudError;
    }
}
