/*
 * Rewrites every OkHttp request so that scheme, host, port and base path come from a supplied base
 * URL, while the request keeps its own path and query. The supplier is read on each request, so a
 * changed URL, or a new supplier set through the setter, applies from the next request on.
 */
package com.tormetra.android.pos.util;

import java.io.IOException;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UrlInterceptor implements Interceptor {

    private Supplier<String> baseUrlSupplier;


    public UrlInterceptor(Supplier<String> baseUrlSupplier) {
        this.baseUrlSupplier = baseUrlSupplier;
    }

    public void setBaseUrlSupplier(Supplier<String> baseUrlSupplier) {
        this.baseUrlSupplier = baseUrlSupplier;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String wi3Url = baseUrlSupplier.get();
        if (wi3Url == null || wi3Url.isEmpty()) {
            // Keine Wi3-URL konfiguriert, Request unverändert durchlassen
            return chain.proceed(originalRequest);
        }

        // Base-URL anpassen (Protokoll, Host, Port aus wi3-url)
        String newUrl =wi3Url.endsWith("/") ? wi3Url.substring(0, wi3Url.length() -1) : wi3Url;

        // Pfad anhängen
        newUrl += originalRequest.url().uri().getRawPath();

        // Query-Parameter anhängen
        if (originalRequest.url().uri().getRawQuery() != null) {
            // The raw, still-encoded query is copied, so escaped characters are not decoded and
            // re-encoded differently.
            newUrl += "?" + originalRequest.url().uri().getRawQuery();
        }

        // Neue URL erstellen
        HttpUrl httpUrl = originalRequest.url().newBuilder(newUrl).build();

        // Request mit neuer URL erstellen
        Request newRequest = originalRequest.newBuilder()
                .url(httpUrl)
                .build();

        // Method, headers and body are taken from the original request. Only the URL changes.
        return chain.proceed(newRequest);
    }

}
