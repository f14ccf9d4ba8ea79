/*
 * Wraps a Google Mobile Ads publisher interstitial for one placement. loadAd builds a fresh ad
 * object, picks its unit id, attaches a listener and starts a request, with adIsLoading blocking
 * overlapping requests. The listener callbacks clear that flag, update the base class's loaded
 * flag, send local broadcasts, and report to onComplete and impressionListener. showInterstitial
 * shows a ready ad at once; otherwise it sets adIsLoadedFromShowintertitial and starts a load, so
 * that onAdLoaded calls showAd when the ad arrives. Every insight event goes through
 * sendInsightEvent, which tags it with the current source, provider, floor, placement and
 * waterfall.
 */
package com.allefen.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.allefen.sdk.R;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.powerwall.PowerWall;
import com.allefen.sdk.util.AppThread;

/**
 * Managing DFP interstitial ads.
 */

public class DfpInterstitialAdController extends InterstitialAdController {

    public static final String INTERSTITIAL_AD_DISPLAYED = "interstitial_ad_displayed";

    private static final String LOG_TAG = DfpInterstitialAdController.class.getName();
    /**
     * Null until the first loadAd call that passes its guards; each such call replaces it with a
     * new instance.
     */
    private PublisherInterstitialAd interstitialAd;

    /**
     * Set just before a request starts and cleared in onAdLoaded or onAdFailedToLoad.
     */
    private boolean adIsLoading;
    /**
     * Pending-show request: onAdLoaded shows the ad and resets it. A failed load leaves it set, so
     * the next successful load still shows.
     */
    private boolean adIsLoadedFromShowintertitial =false;
    /**
     * Added to insight events as waterfall_id only when non-empty.
     */
    private String waterfallId;


    /**
     * Constructs new DFP interstitial ad controller.
     *
     * @param context
     * @param interstitialSource
     * @param provider
     * @param kind
     * @param placementId
     * @param waterFallId
     * @param globalWaitOnImpression
     * @param trackingContext optional.
     * @param onComplete
     * @param impressionListener
     */
    public DfpInterstitialAdController(Context context, InterstitialSource interstitialSource, AdProvider provider, Kind kind, String placementId, String waterFallId, int globalWaitOnImpression, String trackingContext, AppThread.OnComplete<Integer> onComplete, ImpressionListener impressionListener) {
        super(context, interstitialSource, provider, kind, placementId, globalWaitOnImpression,trackingContext, onComplete,impressionListener);
        this.waterfallId = waterFallId;
    }

    public DfpInterstitialAdController(Context context, String placementId) {
        // Source, provider, kind and both listeners are null here, and the impression wait is 0.
        super(context, null, null, null, placementId, 0, null, null,null);

    }


    /**
     * {@link InterstitialAdController#isLoaded}
     */
    @Override
    public boolean isLoaded() {
        // Reflects this class's own flag, not the SDK's isLoaded: true after a load that is not
        // fill-only, false again once shown.
        return loaded;
    }

    /**
     * {@link InterstitialAdController#loadAd()}
     */
    @Override
    public void loadAd() {
        if (context == null) {
            Log.e(LOG_TAG, "context is null");
            return;
        }
        // A pending request is kept; once it ends, a call replaces interstitialAd with a fresh,
        // unloaded instance.
        if (adIsLoading) {
            return;
        }
        interstitialAd = new PublisherInterstitialAd(context);
        // An empty or null placement falls back to the unit id from the ad_unit_id string
        // resource.
        if (!TextUtils.isEmpty(placementId)) {
            Log.d(LOG_TAG, "loadAd placementId="+placementId);
            interstitialAd.setAdUnitId(placementId);
        } else {
            interstitialAd.setAdUnitId(context.getString(R.string.ad_unit_id));
        }

        // This event is sent on every call that gets this far.
        InsightEvent event = new InsightEvent(Integer.toString(226));
        sendInsightEvent(event);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Intent i = new Intent("ACTION_INTERSTITIAL_AD_CLOSED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                InsightEvent event = new InsightEvent(Integer.toString(225));
                sendInsightEvent(event);

            }

            @Override
            public void onAdLoaded() {
                // Cleared first, so a loadAd call made from onComplete or showAd below can start a
                // new request.
                adIsLoading = false;
                String detail = "";
                Log.d(LOG_TAG, "loadAd, onAdLoaded, adIsLoadedFromShowintertitial:"+adIsLoadedFromShowintertitial);
                // For fill-only placements, loaded stays false and there is no broadcast, listener
                // call or insight event, but onComplete still reports success and a pending show
                // still runs.
                if (!isFillOnly()) {
                    loaded = true;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_INTERSTITIAL_AD_LOADED"));
                    setAdLoadedTimeInMillis(clock.currentTimeMillis());
                    if (impressionListener != null) {
                        impressionListener.onAdLoaded(DfpInterstitialAdController.this);
                    }
                    detail = "load success";
                    InsightEvent event = new InsightEvent(Integer.toString(222));
                    sendInsightEvent(event);


                } else {
                    detail = "fillOnly Placement";
                }
                if (onComplete != null) {
                    // For placement "X" this passes the message " DFP interstitial - X, load
                    // success".
                    onComplete.execute(true, null, " DFP interstitial - "+placementId+", "+ detail);
                }
                if (adIsLoadedFromShowintertitial)
                {
                    // the interstitial was requested before it had loaded, so show it now that it has
                    showAd(interstitialSource );
                    adIsLoadedFromShowintertitial =false;
                }

            }

            @Override
            public void onAdOpened() {
                Log.d(LOG_TAG, "loadAd, onAdOpened, placementId="+placementId+", priority="+getProviderPriority());
                InsightEvent event = new InsightEvent(Integer.toString(227));
                sendInsightEvent(event);
                // The base implementation returns 0 unless a subclass overrides it; the value is
                // narrowed to int for the listener.
                long interstitialSourceWaitTimeMillis = getCurrentSourceWait();
                       if(impressionListener != null) {
                    impressionListener.onImpression(interstitialSource, (int)interstitialSourceWaitTimeMillis, globalWaitOnImpression, null, DfpInterstitialAdController.this);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(LOG_TAG, "loadAd, onAdFailedToLoad, errorCode:"+errorCode);
                // Resetting here is what lets a later loadAd start a new request after a failure.
                adIsLoading = false;
                InsightEvent event = new InsightEvent(Integer.toString(223));
                sendInsightEvent(event);
                if (onComplete != null)
                    onComplete.execute(false, null, " DFP interstitial - "+placementId+", loadAd, onAdFailedToLoad, errorCode:"+errorCode);
            }

        });


        Log.d(LOG_TAG, "loadAd() got in, interstitialAd is null?:"+(interstitialAd == null));

        // After the guards above, adIsLoading is false and interstitialAd is new, so the request
        // starts unless the new instance already reports loaded.
        if (!adIsLoading && interstitialAd != null && !interstitialAd.isLoaded()) {
            adIsLoading = true;
            Log.d(LOG_TAG, "loadAd() , adIsLoading="+adIsLoading);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * {@link InterstitialAdController#showAd(InterstitialSource)}
     */
    @Override
    public void showAd(InterstitialSource interstitialSource) {
        // The base call first records the new source, source name and tracking context, so later
        // insight events carry this source.
        super.showAd(interstitialSource);
        Log.d(LOG_TAG, "show ad is called on method "+ interstitialSource.getName());
        // The show runs on the UI thread and checks readiness only when it runs; if the ad is not
        // ready, it only logs, and loaded stays unchanged.
        AppThread.uiPost(LOG_TAG, "show dfp interstitial", () -> {
            if (interstitialAd != null) {
                if (!interstitialAd.isLoaded()) {
                    Log.w(LOG_TAG,"DFP interstitial NOT loaded yet");
                } else {
                    interstitialAd.show();
                    loaded = false;
                }
            }
        });
    }

    @Override
    public void showInterstitial(Context context) {
        if(context == null) {
            Log.d(LOG_TAG,"context is null");
            return;
        }

        Log.d(LOG_TAG,"showInterstitial got in, interstitialAd is null?:"+(interstitialAd == null));
        // With no ad object yet, the load is handed to AdManagerInterstitial for the current
        // source, and the flag is set first.
        if(interstitialAd == null){
             adIsLoadedFromShowintertitial =true;
            AdManagerInterstitial.getInstance().loadInterstitial(interstitialSource,true ,context);
        }else if(interstitialAd.isLoaded()) {
            Log.d("showInterstitial" , "interstitialAd.isLoaded:"+ interstitialAd.isLoaded());
            // Shown on the caller's thread without super.showAd, so the recorded source is not
            // updated on this path.
            interstitialAd.show();
            loaded = false;
        }else {
            adIsLoadedFromShowintertitial =true;
            // If a request is already pending, loadAd returns at once, but the flag still makes
            // that request's onAdLoaded show the ad.
            loadAd();
        }

    }

    private void sendInsightEvent(InsightEvent event) {
        Log.d(LOG_TAG, "sendInsightEvent, event="+event.getName());
        // POWERWALL events take their context id from PowerWall; any other source uses its own
        // numeric id, for example 100 for APP.
        if(interstitialSource.getName().equals(InterstitialSource.POWERWALL.getName())) {
            event.set("contextid", PowerWall.getPWContextId());
        }
        else {
            event.set("contextid", interstitialSource.getContextId());

        }

        // Type, provider, name and waterfall_id are added only when non-empty; the floor value is
        // always added.
        if (!TextUtils.isEmpty(getDisplayTypeString())) event.set("type", getDisplayTypeString());
        if (!TextUtils.isEmpty(getProviderTypeString())) event.set("provider", getProviderTypeString());
        event.set("selected_ad_floor_value", Float.toString(getAdFloor()));
        if(!TextUtils.isEmpty(placementId)) event.set("name", placementId);
        if(!TextUtils.isEmpty(waterfallId)) event.set("waterfall_id", waterfallId);


        Insights.send(event);
    }
}
