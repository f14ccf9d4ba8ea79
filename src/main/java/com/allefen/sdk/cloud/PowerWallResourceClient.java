/*
 * Builds a Retrofit client under the powerwall path and exposes one GET for background image URLs.
 */
package com.allefen.sdk.cloud;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The powerwall's own cloud calls.
 */
public class PowerWallResourceClient {

    interface Api {
        @GET("backgrounds")
        Call<List<String>> getBackgroundUrls();
    }

    private final Api api;

    public PowerWallResourceClient(ClientConfig config) {
        api = ApiResources.createClient(config, Api.class, PeelUrls.POWERWALL);
    }

    /** The URLs of the background images. */
    public Call<List<String>> getBackgroundUrls() {
        // Returns an unstarted Call; the request runs when the caller executes or enqueues it.
        return api.getBackgroundUrls();
    }
}
