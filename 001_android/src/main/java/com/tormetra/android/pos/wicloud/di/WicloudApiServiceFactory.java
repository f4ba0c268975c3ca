package com.tormetra.android.pos.wicloud.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.wicloud.WicloudApiService;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlinx.datetime.LocalDateTime;
import okhttp3.OkHttpClient;

/**
 * Hands out the wicloud v2 API service for the wicloud URL of the current licence
 * (setting wicloud_v2_url).
 */
@Singleton
public class WicloudApiServiceFactory {

    private final LicenceRepository licenceRepository;

    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Writes kotlinx date-times as ISO-8601 text.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class,
                    (JsonSerializer<LocalDateTime>) (src, typeOfSrc, context) -> new JsonPrimitive(src.toString()))
            .create();

    @Inject
    public WicloudApiServiceFactory(LicenceRepository licenceRepository) {
        this.licenceRepository = licenceRepository;
    }

    /**
     * The URL is read from the licence on every call, so a renewed licence takes effect at once.
     */
    public WicloudApiService getWicloudApiService() {
        return new WicloudApiService(licenceRepository.getWicloudServiceUrlV2(), httpClient, gson);
    }
}
