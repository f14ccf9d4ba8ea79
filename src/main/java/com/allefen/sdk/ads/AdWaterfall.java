/*
 * Data object that Gson fills from the ad server's waterfall response; AdWaterfallQueue reads its
 * providers and its binarySearch flag to order attempts.
 */
package com.allefen.sdk.ads;

import java.util.List;

/**
 * The ad server's answer: the providers to try and the rules of the ad stack.
 */
public class AdWaterfall {

    private String id;
    private String waterfallId;
    private List<AdProvider> adProviders;
    private int maxAdStackSize;
    /**
     * The daily impression maximum as the server sends it; FrequencyCapEnforcer checks impressions
     * against a stored maximum.
     */
    private int globalMaxAdsPerDay;
    private int globalWaitOnImpression;
    /**
     * When false, AdWaterfallQueue tries only the first provider in server order.
     */
    private boolean binarySearch;

    public String getId() {
        return id;
    }

    public String getWaterfallId() {
        return waterfallId;
    }

    public List<AdProvider> getAdProviders() {
        return adProviders;
    }

    public int getMaxAdStackSize() {
        return maxAdStackSize;
    }

    public int getGlobalMaxAdsPerDay() {
        return globalMaxAdsPerDay;
    }

    /** Seconds between two interstitial impressions of any source. */
    public int getGlobalWaitOnImpression() {
        return globalWaitOnImpression;
    }

    public boolean isBinarySearch() {
        return binarySearch;
    }
}
