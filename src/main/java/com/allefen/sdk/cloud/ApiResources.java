/*
 * Builds one Retrofit service per call from a ClientConfig and a PeelUrls entry.
 */
package com.allefen.sdk.cloud;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes Retrofit clients of the cloud's services.
 */
public final class ApiResources {

    private ApiResources() {
    }

    public static <T> T createClient(ClientConfig config, Class<T> service, PeelUrls url) {
        // The base URL from PeelUrls always ends in a slash, which Retrofit requires of a base
        // URL.
        return new Retrofit.Builder()
                .baseUrl(url.getUrl(config.getEnv(), config.getRegion()))
                .client(config.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(config.getGson()))
                .build()
                .create(service);
    }
}
