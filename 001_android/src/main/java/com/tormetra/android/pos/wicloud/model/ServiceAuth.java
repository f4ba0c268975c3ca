/*
 * Gson fills it by reflection from the serviceauth answer or from the serviceAuth member of the
 * TSE configuration, so the field names must match the JSON keys.
 */
package com.tormetra.android.pos.wicloud.model;

/**
 * Access to the fiskaly sign API as wicloud hands it out: the API's endpoint and a refresh token
 * to sign in with.
 */
public class ServiceAuth {

    private String serviceendpoint;

    private String refreshToken;

    public String getServiceendpoint() {
        return serviceendpoint;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
