/*
 * Read by Gson from the auth answer. Only getters exist, and neither token is stored anywhere by
 * the controller, so callers must pass them on to its setters.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to POST auth: the access token for the bearer header and the refresh token for the next
 * sign-in.
 */
public class AuthenticateApi200Response {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
