/*
 * Only the error is kept; success shows as getWicloudError returning null.
 */
package de.tormetra.mobile.wicloud.client.v2.models.cashdesk;

import de.tormetra.mobile.wicloud.client.v2.models.WicloudError;

/**
 * Wicloud's answer to registering a cashdesk: null error when the cashdesk was taken.
 */
public class RegisterCashdeskResponse {

    private WicloudError wicloudError;

    public WicloudError getWicloudError() {
        return wicloudError;
    }
}
