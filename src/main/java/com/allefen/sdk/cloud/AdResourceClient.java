/*
 * Builds a Retrofit client under the ads path from a ClientConfig and exposes the waterfall
 * request, passing every device and placement argument through unchanged as a query parameter.
 */
package com.allefen.sdk.cloud;

import com.allefen.sdk.ads.AdUnitType;
import com.allefen.sdk.ads.AdWaterfall;
import com.allefen.sdk.util.CountryCode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The ad server's calls.
 */
public class AdResourceClient {

    /**
     * Retrofit turns this interface into the HTTP calls; each annotated parameter becomes a query
     * parameter of the same name.
     */
    interface Api {
        /**
         * The path is relative to the ads base URL, which ends in a slash, so the request goes to
         * ads/waterfall under the environment URL.
         */
        @GET("waterfall")
        Call<AdWaterfall> getAdExperimentWaterfall(@Query("adUnitType") AdUnitType adUnitType,
                @Query("country") CountryCode country, @Query("source") String source,
                @Query("experimentId") int experimentId, @Query("cohort") int cohort,
                @Query("appVersion") String appVersion, @Query("appPackage") String appPackage,
                @Query("screen") String screen, @Query("tablet") boolean tablet,
                @Query("buildDate") String buildDate, @Query("buildType") String buildType,
                @Query("osVersion") int osVersion, @Query("marketId") String marketId,
                @Query("oemRelease") String oemRelease, @Query("acquiredByAdCampaign") boolean acquiredByAdCampaign,
                @Query("premium") boolean premium, @Query("personalizedAds") boolean personalizedAds,
                @Query("limitAdTracking") boolean limitAdTracking, @Query("deviceModel") String deviceModel,
                @Query("zipCode") String zipCode, @Query("roaming") boolean roaming,
                @Query("sessionCount") int sessionCount, @Query("hourOfDay") int hourOfDay);
    }

    private final Api api;

    public AdResourceClient(ClientConfig config) {
        // Uses the config's OkHttpClient and Gson.
        api = ApiResources.createClient(config, Api.class, PeelUrls.ADS);
    }

    /**
     * The ad waterfall for the placement and the device, one GET with every argument as a query
     * parameter.
     */
    public Call<AdWaterfall> getAdExperimentWaterfall(AdUnitType adUnitType, CountryCode country, String source,
            int experimentId, int cohort, String appVersion, String appPackage, String screen, boolean tablet,
            String buildDate, String buildType, int osVersion, String marketId, String oemRelease,
            boolean acquiredByAdCampaign, boolean premium, boolean personalizedAds, boolean limitAdTracking,
            String deviceModel, String zipCode, boolean roaming, int sessionCount, int hourOfDay) {
        // Returns an unstarted Call: nothing is sent until the caller executes or enqueues it, and
        // the config's Gson parses the response body into AdWaterfall. Enum and boolean arguments
        // go out as their string forms, such as INTERSTITIAL or true.
        return api.getAdExperimentWaterfall(adUnitType, country, source, experimentId, cohort, appVersion, appPackage,
                screen, tablet, buildDate, buildType, osVersion, marketId, oemRelease, acquiredByAdCampaign, premium,
                personalizedAds, limitAdTracking, deviceModel, zipCode, roaming, sessionCount, hourOfDay);
    }
}
