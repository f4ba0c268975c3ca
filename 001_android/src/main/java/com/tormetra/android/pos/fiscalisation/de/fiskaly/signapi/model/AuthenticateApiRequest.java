/*
 * Gson writes the one field as refresh_token; if the token is null, Gson leaves the field out and
 * the body is empty.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST auth: the refresh token to sign in with.
 */
public class AuthenticateApiRequest {

    @SerializedName("refresh_token")
    private final String refreshToken;

    public AuthenticateApiRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
