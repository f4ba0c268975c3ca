/*
 * Configures OkHttp client builders with the connection specs the app allows.
 */
package com.tormetra.android.ssl;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * Sets up OkHttp clients of the app for secure communication.
 */
public final class OkHttp {

    private OkHttp() {
    }

    /**
     * Lets https connections use only TLS 1.2 and 1.3 with the modern cipher suites (no fallback
     * to older TLS versions); plain http stays possible for hosts the device's network security
     * configuration allows.
     */
    public static void ensureSSLCommunication(OkHttpClient.Builder builder) {
        // This list replaces the builder's connection specs, so only these are negotiated. Without
        // CLEARTEXT the client would reject http URLs.
        builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
    }
}
