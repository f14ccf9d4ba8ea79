/*
 * Abstract base for one ad of one provider's placement. It keeps the context, placement, provider
 * and completion callback, and derives priority, floor, the fill-only flag and type names from the
 * provider. Loading, pausing, resuming and unbinding are left to subclasses.
 */
package com.allefen.sdk.ads;

import android.content.Context;

import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.Clock;

/**
 * Base of the ad controllers: one ad of one provider's placement.
 */
public abstract class AdController {

    /** How an ad is displayed. */
    public enum Kind {
        FULL_SCREEN
    }

    protected final Context context;
    protected final String placementId;
    /** Name of the source that shows the ad. */
    protected String source;
    /** Context id of the source that shows the ad. */
    protected int trackingContext;
    /** Id of the waterfall run this controller was made in. */
    protected final String waterfallRunId;
    /**
     * Callback with an Integer result, supplied by whoever builds the controller.
     */
    protected final AppThread.OnComplete<Integer> onComplete;
    /**
     * Taken from Clock.get once per controller.
     */
    protected final Clock clock = Clock.get();

    private final AdProvider provider;
    private final Kind kind;

    public AdController(Context context, AdProvider provider, Kind kind, String placementId, String trackingContext, AppThread.OnComplete<Integer> onComplete) {
        this.context = context;
        this.provider = provider;
        this.kind = kind;
        this.placementId = placementId;
        this.waterfallRunId = trackingContext;
        this.onComplete = onComplete;
    }

    public AdProvider getAdProvider() {
        return provider;
    }

    public int getProviderPriority() {
        // With no provider, priority and floor fall back to 0 and fill-only to false, and the type
        // strings below become null.
        return provider != null ? provider.getPriority() : 0;
    }

    public float getAdFloor() {
        return provider != null ? provider.getAdFloor() : 0f;
    }

    public boolean isFillOnly() {
        return provider != null && provider.isFillOnly();
    }

    public String getDisplayTypeString() {
        return kind != null ? kind.name() : null;
    }

    public String getProviderTypeString() {
        return provider != null && provider.getProviderType() != null ? provider.getProviderType().name() : null;
    }

    /** The waterfall run and the placement. */
    public String getId() {
        // For run r1 and placement p1 this gives r1/p1; a null run shows as the text null.
        return waterfallRunId + "/" + placementId;
    }

    public abstract void loadAd();

    public abstract void pauseAd();

    public abstract void resumeAd();

    public abstract void unbindAdView(boolean destroy);
}
