/*
 * Builds and caches the networking setup that the SDK's cloud clients share. The first request for
 * any client lazily creates one ClientConfig, and later calls reuse it. That config combines the
 * server environment, the deployment region of the device country, the shared Gson instance and
 * one OkHttpClient. The OkHttpClient gets a disk cache under the app cache directory sized from
 * the volume, a request limit scaled to cores and heap, and body logging when logging is enabled.
 * A helper also reports whether Wi-Fi is connected.
 */
package com.allefen.sdk.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;

import com.allefen.sdk.Statics;
import com.allefen.sdk.util.Json;
import com.allefen.sdk.util.LogConfig;
import com.allefen.sdk.util.UserCountry;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class PeelCloud {

    /**
     * Bounds for the disk cache, in bytes: a 50 MiB ceiling and a 5 MiB floor for the size
     * computed from the volume.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

    private static final String LOG_TAG = PeelCloud.class.getName();

    private static final String PEEL_CACHE = "peelcache";

    /**
     * Created on first use and then reused; config and adResourceClient follow the same
     * create-once pattern.
     */
    private static OkHttpClient client;
    private static ClientConfig config;
    private static AdResourceClient adResourceClient;


    public static ExtIpResourceClient getExtIpResourceClient(Context context) {
        return ApiResources.createClient(getClientConfig(context), ExtIpResourceClient.class, PeelUrls.EXT_IP);
    }

    public static NewsResourceClient getNewsResourceClient(Context context) {
        return ApiResources.createClient(getClientConfig(context), NewsResourceClient.class, PeelUrls.NEWS);
    }

    /**
     * Builds a new PowerWallResourceClient on each call, unlike the ad client, which is cached in
     * a field.
     */
    public static PowerWallResourceClient getPowerWallResourceClient(Context context) {
        return new PowerWallResourceClient(getClientConfig(context));
    }

    /**
     * Synchronized so that concurrent first calls create a single config, which all client getters
     * then share.
     */
    private synchronized static ClientConfig getClientConfig(Context context) {
        if (config == null) {
            config = createClientConfig(context);
        }
        return config;
    }

    private synchronized static ClientConfig createClientConfig(Context context) {
        ServerEnvApp env = Statics.getServerEnv();
        // The region is read from the device country only when the config is first built; the
        // cached config keeps that region afterwards.
        DeploymentRegion deploymentRegion = UserCountry.getDeviceCountryCode(context).getDeploymentRegion();
        return new ClientConfig(env.getEnv(), deploymentRegion, Json.gson(), env.getAuthApiKey(), env.getAuthApiSecret(), getOkHttpClient(context));
    }

    /**
     * Returns the content ads resource client.
     * @return ads resource client
     */
    public synchronized static AdResourceClient getAdResourceClient(Context context) {
        // Reuses one AdResourceClient built on the shared config; synchronized so that concurrent
        // first calls build only one.
        if (adResourceClient == null) {
            adResourceClient = new AdResourceClient(getClientConfig(context));
        }
        return adResourceClient;
    }

    private static OkHttpClient getOkHttpClient(Context context) {
        if (client == null) {
            client = createOkHttpClient(Statics.getServerEnv(), PEEL_CACHE, context);
        }
        return client;
    }

    private synchronized static OkHttpClient createOkHttpClient(ServerEnvApp env,
                                                                String cacheDirectoryName,
                                                                Context context) {

        // The cache directory is created if missing, so the StatFs lookup below has a real path to
        // measure.
        File cacheDir = createDefaultCacheDir(context, cacheDirectoryName);
        long maxCacheSize = calculateDiskCacheSize(cacheDir);
        int maxRequests = getOkHttpThreadsCount();
        // BODY logs full request and response bodies; NONE turns HTTP logging off entirely.
        HttpLoggingInterceptor.Level logLevel = LogConfig.isLoggingEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        return ClientConfig.createOkHttpClient(maxRequests, cacheDir, maxCacheSize, env.getAuthApiKey(), env.getAuthApiSecret(), logLevel);
    }

    private static File createDefaultCacheDir(Context context, String cacheDirectoryPath) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), cacheDirectoryPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Example: a 32 GiB volume gives about 655 MiB at 2%, which is clamped down to 50 MiB; a 200
     * MiB volume gives 4 MiB, which is raised to 5 MiB. If StatFs rejects the path, the 5 MiB
     * floor is used.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The block count is cast to long before multiplying, so the total size of a large
            // volume does not overflow int arithmetic.
            long available = ((long) statFs.getBlockCount() * statFs.getBlockSize());
            // Target 2% of the total space
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }

        // Bound inside min/max size for disk cache
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /**
     * Maps device capacity to a request limit: 8 or more cores gives 20; 4 to 7 cores gives 16
     * when the max heap exceeds 500 MiB, otherwise 12; 2 or 3 cores gives 8; a single core gives
     * 4.
     */
    private static int getOkHttpThreadsCount() {
        final Runtime runtime = Runtime.getRuntime();
        final int cores = runtime.availableProcessors();
        if (cores >= 8) {
            return 20;
        } else if (cores >= 4) {
            long maxMemory = runtime.maxMemory();
            // 500 << 20 is 500 MiB in bytes (524,288,000).
            if (maxMemory > (500 << 20)) {
                return 16;
            } else {
                return 12;
            }
        } else if (cores >= 2) {
            return 8;
        } else {
            return 4;
        }
    }
    
    /**
     * Uses the application context from Statics instead of taking a parameter; returns false when
     * the connectivity service or the Wi-Fi network info is unavailable.
     */
    public static boolean isWifiConnected() {
        boolean isWifiConnected = false;
        ConnectivityManager cn = (ConnectivityManager) Statics.appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cn != null) {
            NetworkInfo wifi = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                isWifiConnected = true;
            }
        }
        return isWifiConnected;
    }
}
