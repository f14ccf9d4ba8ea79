package com.allefen.sdk.ads;

import android.content.Context;

import com.allefen.sdk.util.AppThread;

/**
 * Base interstitial ad controller. Each provider should implement a new concrete child class for custom ad controller.
 *
 * <p>
 * The base interstitial ad controller implements a framework to manage interstitial ads:
 * <ul>
 * <li>loadAd() -- a asynchronous function to load ad. Call onComplete() when the loading is complete.</li>
 * <li>resumeAd() -- called to resume a paused ad when the app returns.</li>
 * <li>pauseAd() -- called to pause a running ad when the app is paused.</li>
 * <li>unbindAdView() -- destroy the ad.</li>
 * <li>showAd() -- present the ad.</li>
 * </ul>
 */
public abstract class InterstitialAdController extends AdController {
    private static final String LOG_TAG = InterstitialAdController.class.getName();

    protected String waterFallAction;


    /**
     * How long is required between two app started interstitial ad impression.
     */
    protected int globalWaitOnImpression;

    /**
     * Set by subclasses when an ad is ready and cleared once it is shown; isLoaded implementations
     * may simply return it.
     */
    protected boolean loaded;
    protected InterstitialSource interstitialSource;
    protected long adLoadedTimeInMillis;
    protected int adAttemptNumber;
    protected String previousAdFillStatus;
    protected String searchType;
    protected ImpressionListener impressionListener;


    /**
     * Volatile, so a value written on one thread is visible to reads on another thread without
     * locking.
     */
    private volatile boolean isLastKnownAdFill;


    /**
     * Constructs new interstitial ad controller.
     *
     * @param context to create the ad view
     * @param interstitialSource
     * @param provider
     * @param kind
     * @param placementId
     * @param globalWaitOnImpression
     * @param trackingContext optional.
     * @param onComplete
     * @param impressionListener
     */
    public InterstitialAdController(Context context, InterstitialSource interstitialSource, AdProvider provider, Kind kind, String placementId,  int globalWaitOnImpression, String trackingContext, AppThread.OnComplete<Integer> onComplete, ImpressionListener impressionListener) {
        super(context, provider, kind, placementId, trackingContext, onComplete);
        this.interstitialSource = interstitialSource;
        this.globalWaitOnImpression = globalWaitOnImpression;
        this.impressionListener = impressionListener;
        if(waterFallAction != null) {
            waterFallAction = waterFallAction.toString();
        }
    }

    /**
     * Present the ad. Show the dialog here.
     * @param interstitialSource is to determine where we show ad
     */
    public void showAd(InterstitialSource interstitialSource) {
        // Subclasses call this before showing. It overwrites the stored source, the source name
        // and the tracking context from the given source, which must be non-null.
        this.interstitialSource = interstitialSource;
        source = interstitialSource.getName();
        trackingContext = interstitialSource.getContextId();
    }

    /**
     * checks if the ad has been loaded and is ready to be displayed
     * @return if the ad view is loaded
     */
    public abstract boolean isLoaded();

    public long getAdLoadedTimeInMillis() {
        return adLoadedTimeInMillis;
    }

    public void setAdLoadedTimeInMillis(long adLoadedTimeInMillis) {
        this.adLoadedTimeInMillis = adLoadedTimeInMillis;
    }

    /**
     * Pause, resume and unbind do nothing at this level. Subclasses that need these lifecycle
     * hooks override them.
     */
    @Override
    public void pauseAd() {
        //no op
    }

    @Override
    public void resumeAd() {
        //no op
    }

    @Override
    public void unbindAdView(boolean destroy) {
        //no-op
    }

    /**
     * Sets the ad attempt number.
     */
    public void setAdAttemptNumber(int adAttemptNumber) {
        this.adAttemptNumber = adAttemptNumber;
    }

    public void setPreviousAdFillStatus(String previousAdFillStatus) {
        this.previousAdFillStatus = previousAdFillStatus;
    }

    public int getAdStackSize() {
        // Reads the size from the AdManagerInterstitial singleton, not from this controller.
        return AdManagerInterstitial.getInstance().getAdStackSize();
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public abstract void showInterstitial(Context context);

    public boolean isLastKnownAdFill() {
        return isLastKnownAdFill;
    }

    public void setLastKnownAdFill(boolean isLastKnownAdFill) {
        this.isLastKnownAdFill = isLastKnownAdFill;
    }

    public long getCurrentSourceWait() {
        // Always returns 0 here. Callers that need a real per-source wait depend on a subclass
        // overriding this.
        return 0;
    }

    /**
     * In the DFP controller, onImpression fires when the ad opens, and onAdLoaded fires only for
     * successful loads that are not fill-only.
     */
    public interface ImpressionListener {
        void onImpression(InterstitialSource source, int waitTimeFromSource,int globalWaitTime, String provider,InterstitialAdController interstitialAdController );
        void onAdLoaded(InterstitialAdController interstitialAdController);
    }

}
