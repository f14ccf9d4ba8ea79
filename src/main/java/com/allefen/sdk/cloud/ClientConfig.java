/*
 * Bundles the settings every Retrofit client is built from, and offers a factory for an
 * OkHttpClient that carries credentials, caching, a request limit and logging.
 */
package com.allefen.sdk.cloud;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * What every cloud client is built from: the environment, the region, Gson and the HTTP client.
 */
public class ClientConfig {

    /**
     * Header names that the factory's interceptor sets on every request.
     */
    static final String HEADER_API_KEY = "X-Api-Key";
    static final String HEADER_API_SECRET = "X-Api-Secret";

    private final String env;
    private final DeploymentRegion region;
    private final Gson gson;
    private final OkHttpClient okHttpClient;

    /** The key and secret travel with the OkHttpClient, made by {@link #createOkHttpClient}. */
    public ClientConfig(String env, DeploymentRegion region, Gson gson, String apiKey, String apiSecret, OkHttpClient okHttpClient) {
        this.env = env;
        this.region = region;
        this.gson = gson;
        this.okHttpClient = okHttpClient;
    }

    public String getEnv() {
        return env;
    }

    public DeploymentRegion getRegion() {
        return region;
    }

    public Gson getGson() {
        return gson;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * An HTTP client that runs at most maxRequests calls at once, caches up to maxCacheSize bytes
     * in cacheDir, sends the key and secret with each request and logs at the given level.
     */
    public static OkHttpClient createOkHttpClient(int maxRequests, File cacheDir, long maxCacheSize, String apiKey, String apiSecret, HttpLoggingInterceptor.Level level) {
        Dispatcher dispatcher = new Dispatcher();
        // Caps concurrent calls across all hosts; calls beyond the cap wait in the dispatcher's
        // queue.
        dispatcher.setMaxRequests(maxRequests);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(level);
        // Interceptors run in the order added, so the credential headers are set before the
        // logging interceptor sees the request, and header replaces any value a call already set.
        // The cache is an HTTP disk cache in cacheDir, bounded by maxCacheSize bytes.
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .cache(new Cache(cacheDir, maxCacheSize))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header(HEADER_API_KEY, apiKey)
                        .header(HEADER_API_SECRET, apiSecret)
                        .build()))
                .addInterceptor(logging)
                .build();
    }
}
