/*
 * Builds a fresh API service on every request from the licence's v2 URL and the session token kept
 * in private shared preferences. All of those services share one OkHttpClient and one Gson. The
 * factory is a Hilt singleton, so the shared client and Gson live as long as the application
 * component.
 */
package com.tormetra.android.pos.wicloud.di;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.wicloud.WicloudApiService;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;
import kotlinx.datetime.LocalDateTime;
import okhttp3.OkHttpClient;

/**
 * Hands out the wicloud v2 API service for the wicloud URL of the current licence
 * (setting wicloud_v2_url), signed in with the device session that the wicloud registration
 * (Remote) keeps in the private preferences "wicloud_v2".
 */
@Singleton
public class WicloudApiServiceFactory {

    /**
     * The same preferences file name and key must be used wherever the session token is written,
     * or this read finds nothing.
     */
    private static final String SESSION_PREFERENCES = "wicloud_v2";
    private static final String KEY_SESSION_TOKEN = "session_token";

    private final Context context;

    private final LicenceRepository licenceRepository;

    /**
     * One client for all services, so its connection pool and dispatcher threads are reused rather
     * than created for every call.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Writes kotlinx date-times as ISO-8601 text.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class,
                    (JsonSerializer<LocalDateTime>) (src, typeOfSrc, serializationContext) -> new JsonPrimitive(src.toString()))
            .create();

    @Inject
    public WicloudApiServiceFactory(@ApplicationContext Context context, LicenceRepository licenceRepository) {
        this.context = context;
        this.licenceRepository = licenceRepository;
    }

    /**
     * URL and session are read on every call, so a renewed licence or session takes effect at once.
     */
    public WicloudApiService getWicloudApiService() {
        // A missing key gives null, so a service built before the device has a session sends no
        // Authorization header.
        String sessionToken = context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_SESSION_TOKEN, null);
        // The returned service keeps the values read now, so a caller that holds on to it keeps
        // using the old token.
        return new WicloudApiService(licenceRepository.getWicloudServiceUrlV2(), sessionToken, httpClient, gson);
    }
}
