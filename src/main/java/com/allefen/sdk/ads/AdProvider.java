/*
 * Plain data object that Gson fills from a waterfall's provider entry; the getters return the
 * fields unchanged, so numbers the server leaves out read as 0 and the flag reads as false.
 */
package com.allefen.sdk.ads;

import java.util.List;

/**
 * One ad provider of a waterfall, as the ad server sends it.
 */
public class AdProvider {

    private List<String> placementIds;
    private AdProviderType providerType;
    private int expirationTimeInSeconds;
    private float adFloor;
    private int priority;
    private boolean fillOnly;

    public List<String> getPlacementIds() {
        return placementIds;
    }

    public AdProviderType getProviderType() {
        return providerType;
    }

    public int getExpirationTimeInSeconds() {
        return expirationTimeInSeconds;
    }

    public float getAdFloor() {
        return adFloor;
    }

    public int getPriority() {
        // AdController reads this as the provider's priority, and uses 0 when there is no
        // provider.
        return priority;
    }

    /** A fill-only placement is requested but its ads are never stacked or shown. */
    public boolean isFillOnly() {
        return fillOnly;
    }
}
