/*
 * Loads and serves interstitial ads through one shared instance. A load fetches a waterfall
 * configuration over the network and stores its stack size and daily cap in SharedPrefs. It then
 * walks the providers one at a time, building a controller for each supported provider and loading
 * it on the UI thread; in binary-search waterfalls each result picks the next provider until the
 * queue returns none. Filled controllers report back through the impression listener, which adds
 * them to the stack list and selects the highest-floor unexpired ad to show. An impression removes
 * the shown ad, records wait times and frequency caps, and selects the next best ad.
 */
package com.allefen.sdk.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AdUtil;
import com.allefen.sdk.AppKeys;
import com.allefen.sdk.Statics;
import com.allefen.sdk.Util;
import com.allefen.sdk.cloud.PeelCloud;
import com.allefen.sdk.powerwall.Opportunity;
import com.allefen.sdk.util.AppThread;
import com.allefen.sdk.util.Clock;
import com.allefen.sdk.util.UserCountry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AdManagerInterstitial
 * Controls Interstitial Ad Stack
 */
public class AdManagerInterstitial{

    public static final String OEM_RELEASE = "PlayStore";
    /**
     * Fallback stack size, stored when the waterfall reports a max stack size of zero or less.
     */
    public static final Integer STACK_DEFAULT_SIZE = 1;
    /**
     * Set to the request start time on every full load. It is public and static, so it can be read
     * without the instance.
     */
    public static long adRequestedTimeInMillis = 0;
    private static final String LOG_TAG = AdManagerInterstitial.class.getName();
    private static final AdManagerInterstitial instance = new AdManagerInterstitial();

    // This list contains ad which are filled
    private volatile List<InterstitialAdController> interstitialAdList = new ArrayList<>();
    // Use to show ad from stack
    private volatile InterstitialAdController loadedInterstitialAd;
    // Use to make full load ad request.
    private volatile InterstitialAdController interstitialAd;
    private volatile List<Float> adFloors = new ArrayList<>();
    /**
     * Replaced on each full load and read by startWaterfall and the impression listener; the
     * listener falls back to Clock.get() while this is still null.
     */
    private Clock clock;
    /**
     * Written only when loadInterstitialFromStack is called with showCached false.
     */
    private volatile InterstitialSource lastSourceThatCached = null;

    /**
     * Rebuilt on every stack scan as the comma-separated floors of the unexpired ads, for example
     * "2.5,1.0".
     */
    private String availableAdFloorValues = "";

    public static AdManagerInterstitial getInstance() {
        return instance;
    }

    private final boolean IS_ACQUIRED_BY_AD_CAMPAIGN = true;

    public AdManagerInterstitial() {
    }

    /**
     * Shows the currently selected ad if there is one. Otherwise it starts a full waterfall load
     * instead of showing anything from this call.
     */
    public synchronized void showInterstitial(InterstitialSource source, boolean allowBlocking, Context context) {

        if (loadedInterstitialAd != null) {
            loadedInterstitialAd.showInterstitial(context);
        }else {
            loadFullAd(source, allowBlocking, context);
        }
    }

    public synchronized void loadInterstitial(InterstitialSource source, boolean allowBlocking, Context context) {
        loadFullAd(source, allowBlocking, context);
    }

    /**
     * Refreshes the shared clock, uses its string form as the waterfall queue id, and records the
     * request time before enqueuing the config request. The call is asynchronous, so this returns
     * before any response arrives.
     */
    private void loadFullAd(InterstitialSource source, boolean allowBlocking, Context context) {
        clock = Clock.get();
        final String adWaterfallQueueGuid = clock.toString();
        final long opportunityCreatedTime = System.currentTimeMillis();
        adRequestedTimeInMillis = opportunityCreatedTime;

        // network call to get waterfall config
        Call<AdWaterfall> call = PeelCloud.getAdResourceClient(context).getAdExperimentWaterfall(AdUnitType.INTERSTITIAL,
                UserCountry.getDeviceCountryCode(context), source.getName(), 1, 1, "10.6.1",
                Util.getAppPackageName(context), "home", true, "20190108", "test", 8, "marketid",
                OEM_RELEASE, true, false, true, false,
                "SamsungS6", "95008", false, 3, 8);

        call.enqueue(new Callback<AdWaterfall>() {
            @Override
            public void onResponse(Call<AdWaterfall> call, Response<AdWaterfall> response) {
                handleWaterFallResponse(response, source, adWaterfallQueueGuid, opportunityCreatedTime);
            }

            @Override
            public void onFailure(Call<AdWaterfall> call, Throwable t) {

                // A failed request is only logged; nothing retries it, so no ad loads from this
                // attempt.
                Log.w(LOG_TAG, LOG_TAG, t);
            }
        });

    }

    /**
     * A non-successful response, a null body or an empty provider list each end the attempt with a
     * log, and no waterfall starts.
     */
    private void handleWaterFallResponse(Response<AdWaterfall> response, final InterstitialSource source, final String adWaterfallQueueGuid, final long opportunityCreatedTime) {
        if (response.isSuccessful() && response.body() != null) {
            final AdWaterfall waterfall = response.body();
            List<AdProvider> providers = waterfall.getAdProviders();
            if (providers == null || providers.isEmpty()) {
                Log.e(LOG_TAG, "provider list is empty");
                return;
            }
            Log.d(LOG_TAG, "waterfall.getId:" + waterfall.getId() + ", size=" + providers.size());

            // A non-positive stack size is replaced by the default. For example, 0 is stored as 1
            // and 3 is stored as 3.
            SharedPrefs.put(AppKeys.MAX_AD_STACK_SIZE, waterfall.getMaxAdStackSize()>0 ? waterfall.getMaxAdStackSize() : STACK_DEFAULT_SIZE);
            SharedPrefs.put(FrequencyCapEnforcer.GLOBAL_MAX_ADS_PER_DAY, waterfall.getGlobalMaxAdsPerDay());
            startWaterfall(waterfall, adWaterfallQueueGuid, source, opportunityCreatedTime);

        } else {
            Log.e(LOG_TAG, "response is failed or empty");
        }
    }


    /**
     * Builds the queue from the waterfall, its id, the current clock time and the opportunity
     * time, then requests the queue's current provider. The completion listener moves to the next
     * provider only for binary-search queues; for other queues the result is only logged.
     */
    private void startWaterfall(AdWaterfall waterfall, String adWaterfallQueueGuid, InterstitialSource source, final long opportunityCreatedTime) {
        final AdWaterfallQueue waterfallQueue = new AdWaterfallQueue(waterfall, adWaterfallQueueGuid, clock.currentTimeMillis(), opportunityCreatedTime);
        Log.d(LOG_TAG, "Start interstitial waterfall ");
        AdProvider provider = waterfallQueue.getCurrentAdProvider();

        // Floors from any earlier waterfall are discarded before this one reports fills.
        adFloors.clear();

        requestInterstitial(waterfall, waterfallQueue, provider, adWaterfallQueueGuid, source, new AppThread.OnComplete<Integer>() {
            @Override
            public void execute(boolean success, Integer toast, String message) {
                Log.d(LOG_TAG, "####Result : " + success + ", " + toast + ", " + message);
                if(waterfallQueue.isBinarySearch()) {
                    // The listener passes itself on, so every later provider reports to this same
                    // callback. The call returns true once the queue has no provider left.
                    if (retryOrMoveToNext(this, success, waterfall, message, waterfallQueue, adWaterfallQueueGuid, source)) {
                        if (loadedInterstitialAd != null) {
                            Log.d(LOG_TAG, "####Binary waterfall has ended with Fill");
                        } else {
                            Log.d(LOG_TAG, "####Binary waterfall has ended No Fill");
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the queue for the next provider, given the last result and message. A null provider
     * ends the waterfall and returns true. Otherwise it requests that provider with the same
     * listener and returns false. The chain advances through callbacks, not a loop, so each step
     * waits for the previous ad result.
     */
    private boolean retryOrMoveToNext(AppThread.OnComplete<Integer> listener, boolean success, AdWaterfall waterfall, String message, AdWaterfallQueue waterfallQueue, String adWaterfallQueueGuid, InterstitialSource source) {
        Log.d(LOG_TAG, "retryOrMoveToNext = " + success + ", " + message);
        AdProvider nextProvider = waterfallQueue.getNextAdProvider(success, message);
        if (nextProvider == null) {
            Log.d(LOG_TAG, "waterfall has ended");
            return true;
        } else {
            requestInterstitial(waterfall, waterfallQueue, nextProvider, adWaterfallQueueGuid, source, listener);
            return false;
        }
    }


    /**
     * Uses only the first placement id of the provider, so an empty placement list throws
     * IndexOutOfBoundsException here.
     */
    private void requestInterstitial(final AdWaterfall waterfall, final AdWaterfallQueue waterfallQueue, final AdProvider provider, final String adWaterfallQueueGuid, final InterstitialSource source, final AppThread.OnComplete<Integer> listener) {
        // create ad provider
        String placementId = provider.getPlacementIds().get(0);
        AdProviderType adProviderType = provider.getProviderType();
        // Prefers the current activity as the context and falls back to the application context
        // when no activity is set.
        Context context = Statics.getCurrentActivity();
        context = context != null ? context : Statics.appContext();
        // Any other provider type counts as no fill, and the waterfall moves on.
        if (adProviderType == AdProviderType.ADEX) {
            // The new controller replaces interstitialAd. It receives the waterfall listener,
            // which drives the next step, and the shared impression listener, which feeds the
            // stack.
            interstitialAd = new DfpInterstitialAdController(context, source, provider, AdController.Kind.FULL_SCREEN,
                    placementId, waterfall.getWaterfallId(), waterfall.getGlobalWaitOnImpression(),
                    adWaterfallQueueGuid, listener, impressionListener);
        } else {
            listener.execute(false, null, "unsupported provider " + adProviderType);
            return;
        }

        // For binary-search queues, the controller is tagged with the attempt number, the previous
        // attempt status and the search type before it loads.
        if(waterfallQueue.isBinarySearch()){
            interstitialAd.setAdAttemptNumber(waterfallQueue.getAdAttemptNumber());
            interstitialAd.setPreviousAdFillStatus(waterfallQueue.getPreviousAdAttemptStatus());
            interstitialAd.setSearchType("Binary");
        }

        // loadAd runs on the UI thread: directly when already there, otherwise posted to it.
        if (AppThread.uiThreadCheck()) {
            interstitialAd.loadAd();
        } else {
            // The lambda loads this request's controller, even if another is assigned in the meantime.
            final InterstitialAdController ad = interstitialAd;
            AppThread.uiPost(LOG_TAG, "force to run on ui thread for interstitialAd.loadAD()", () -> ad.loadAd());
        }
    }

    /**
     * @return
     * the current number of ads in the interstitial ad stack,
     * 0 if there is no stack.
     */
    public int getAdStackSize() {
        // Counts every ad in the list, including expired ones that no scan has purged yet.
        if (interstitialAdList!= null) {
            return interstitialAdList.size();
        }
        return 0;
    }

    /**
     * @param timeStampInMillis
     * @param ad
     * @return true if ad is expired by
     * Calculating ad expiry time from ad load time stamp.
     */
    boolean isAdExpired(long timeStampInMillis, InterstitialAdController ad) {
        // Starts as expired, so only a live ad with a provider can turn this false.
        boolean isAdExpired = true;
        if(ad != null){
            AdProvider adProvider = ad.getAdProvider();
            if (adProvider != null) {
                int expirationTime = adProvider.getExpirationTimeInSeconds();
                // For example, loaded at 1,000,000 ms with a 30 s expiry, the ad is live before
                // 1,030,000 ms and expired at or after it. The 1000L keeps the multiplication in
                // long, so a long expiry cannot overflow int. A null ad or provider counts as expired.
                long adExpiredTime = (ad.getAdLoadedTimeInMillis() + (expirationTime * 1000L));
                isAdExpired = adExpiredTime > timeStampInMillis? false:isAdExpired;
            }
        }
        Log.d(LOG_TAG, "isAdExpired: " + isAdExpired);
        return isAdExpired;
    }

    /**
     * @param timeStampInMillis
     * Removes expired ad from the stack based on ad max expired time.
     */
    public boolean isAdAvailableToShow(long timeStampInMillis) {
        // Despite the name, this purges expired ads as a side effect of the check.
        return isAdAvailableInStack(timeStampInMillis);
    }

    /**
     * Removes expired ad from the stack based on ad max expired time.
     * @param timeStampInMillis
     */
    private boolean isAdAvailableInStack(long timeStampInMillis) {
        // Purges expired ads and then returns true only when the live count has reached the max
        // stack size from AdUtil. For example, with a max of 2, one live ad gives false and two
        // give true. An empty list gives false without a purge.
        boolean canAdBeShowed = false;
        if (interstitialAdList != null && interstitialAdList.size() != 0) {
            removeExpiredAdFromList(timeStampInMillis);
            Log.v(LOG_TAG, "####isAdAvailableInStackToShow > maxStackSize "+AdUtil.getMaxAdStackSize()+", list Size "+interstitialAdList.size());
            canAdBeShowed = AdUtil.getMaxAdStackSize() <= interstitialAdList.size() ? true : canAdBeShowed;
        } else {
            Log.v(LOG_TAG, "####isAdAvailableInStackToShow > List is empty");
        }
        return canAdBeShowed;
    }

    /**
     * Removes expired ad from the stack based on ad max expired time.
     * Returns ads stack is not empty but it does not count for already expired ads.
     * @param timeStampInMillis
     */
    public boolean isAdAvailableInStackToShow(long timeStampInMillis) {
        // Purges expired ads and returns true when at least one live ad remains. For example,
        // three ads with two expired gives true.
        boolean canAdBeShowed = false;
        if (interstitialAdList != null && interstitialAdList.size() != 0) {
            removeExpiredAdFromList(timeStampInMillis);
            Log.v(LOG_TAG, "####isAdAvailableInStackToShow > maxStackSize "+AdUtil.getMaxAdStackSize()+", list Size "+interstitialAdList.size());
            canAdBeShowed = interstitialAdList.size() > 0 ? true : canAdBeShowed;
        } else {
            Log.v(LOG_TAG, "####isAdAvailableInStackToShow > List is empty");
        }
        return canAdBeShowed;
    }

    /**
     * Selects an ad from stack with highest ad floor value
     * and removes all the expired ads from the stack
     */
    private InterstitialAdController getTopValueAdFromStack() {
        // Uses wall-clock time rather than the shared Clock when judging expiry.
        return removeExpiredAdFromList(System.currentTimeMillis());
    }

    /**
     * Selects an ad from stack with highest ad floor value
     * and removes all the expired ads from the stack
     */
    private InterstitialAdController removeExpiredAdFromList(long timeStampInMillis) {
        // Makes one pass under the instance lock. It collects expired ads, rebuilds the floor
        // string and tracks the best live ad. For example, with floors 1.0 loaded at 500 ms, 2.0
        // at 800 ms and 2.0 at 300 ms, it returns the 2.0 ad loaded at 300 ms. It returns null
        // when the list is empty or every ad has expired.
        InterstitialAdController topValueAd = null;
        synchronized (this) {
            availableAdFloorValues = "";
            if (isAdStackNotEmpty()) {
                List<InterstitialAdController> expiredAdsLit = new ArrayList<>();
                for (InterstitialAdController ad : interstitialAdList) {
                    if (isAdExpired(timeStampInMillis, ad)) {
                        expiredAdsLit.add(ad);
                    } else {
                        availableAdFloorValues = TextUtils.isEmpty(availableAdFloorValues) ? String.valueOf(ad.getAdProvider().getAdFloor()) : availableAdFloorValues.concat(",").concat(String.valueOf(ad.getAdProvider().getAdFloor()));
                        // On equal floors the earlier loaded ad wins
                        if (topValueAd == null || topValueAd.getAdProvider().getAdFloor() < ad.getAdProvider().getAdFloor() ||
                                (topValueAd.getAdProvider().getAdFloor() == ad.getAdProvider().getAdFloor() &&
                                        topValueAd.getAdLoadedTimeInMillis() > ad.getAdLoadedTimeInMillis())) {
                            Log.d(LOG_TAG, "####Ad selected "+ad.getId()+", "+ad.getAdProvider().getAdFloor()+", "+ad.getProviderPriority()+", "+ad.getAdLoadedTimeInMillis()+", Size : "+interstitialAdList.size());
                            topValueAd = ad;
                        }
                    }
                }
                // Expired ads are removed after the loop, because removing them inside the
                // for-each loop would throw ConcurrentModificationException.
                interstitialAdList.removeAll(expiredAdsLit);
            }
        }
        return topValueAd;
    }

    public boolean isAdStackNotEmpty() {
        return getAdStackSize() > 0;
    }

    /**
     * Empties the list but leaves loadedInterstitialAd as it is, so a previously selected ad can
     * still be shown.
     */
    void clearAdStack(){
        if (interstitialAdList != null){
            interstitialAdList.clear();
        }
    }

    /**
     * Selects the best live ad from the stack and shows it for this source.
     */
    public synchronized void showCachedInterstitial(InterstitialSource source) {
        loadInterstitialFromStack(source, true);
    }

    /**
     * Every controller built here reports to this one listener, which keeps the stack and the
     * selected ad up to date.
     */
    private final InterstitialAdController.ImpressionListener impressionListener = new InterstitialAdController.ImpressionListener(){

        @Override
        public void onImpression(InterstitialSource interstitialSource, int providerPriority, int globalWaitOnImpression, String impressionId, InterstitialAdController adController) {

            // The clock is still null if no full load has run yet, so a fresh clock is taken.
            Clock currentClock = clock != null ? clock : Clock.get();
            long currentTime = currentClock.currentTimeMillis();

            // The per-source wait is based on the provider priority and the current time.
            interstitialSource.setNextAllowedInterstitialTime(providerPriority, currentTime);
            // set the global wait seconds back into SharedPrefs:
            long globalNextInterstitialAtMillis = currentClock.currentTimeMillis() + (globalWaitOnImpression * 1000L);
            // For example, at 1,000,000 ms with a 30 s wait, 1,030,000 ms is stored. The 1000L
            // keeps the product in long.
            SharedPrefs.put(AppKeys.INTERSTITIAL_GLOBAL_WAIT, globalNextInterstitialAtMillis);

            // Opportunity check
            if (adController != null){
                // The frequency cap counts an impression only when a controller is reported.
                FrequencyCapEnforcer.getInstance().onImpression(currentTime);
            }

            // The ad that was shown leaves the stack, and the best remaining ad is selected after
            // the log below.
            if (interstitialAdList.contains(adController)) {
                interstitialAdList.remove(adController);
                Log.d(LOG_TAG, "####LFF onImpression, Ad removed placementId=" + adController.placementId);
            }
            // Runs on every impression, whether or not the ad was in the stack.
            Opportunity.decrement();
            Log.d(LOG_TAG, "####Ad onImpression " + loadedInterstitialAd.getId() + ", " + loadedInterstitialAd.getAdProvider().getAdFloor() + ", " + loadedInterstitialAd.getProviderPriority() + ", " + loadedInterstitialAd.getAdLoadedTimeInMillis() + ", Size : " + interstitialAdList.size());
            // Becomes null when no live ad remains, so the next showInterstitial starts a full
            // load.
            loadedInterstitialAd = getTopValueAdFromStack();
        }

        @Override
        public void onAdLoaded(InterstitialAdController adController) {

            // A null controller adds nothing to the stack, but the current selection is still
            // logged below.
            if(adController != null){
                adFloors.add(adController.getAdFloor());
                interstitialAdList.add(adController);
                // Because the new ad is normally loaded last, it takes over the selection only
                // when its floor is strictly higher.
                loadedInterstitialAd = getTopValueAdFromStack();
                Log.d(LOG_TAG, "####LFF Ad Filled placementId="+adController.placementId);
            }

            if(loadedInterstitialAd != null) {
                Log.d(LOG_TAG, "####Ad loaded " + loadedInterstitialAd.getId() + ", " + loadedInterstitialAd.getAdProvider().getAdFloor()+ ", " + loadedInterstitialAd.getProviderPriority() + ", " + loadedInterstitialAd.getAdLoadedTimeInMillis()+ ", Size : " + interstitialAdList.size());
            }
        }
    };

    /**
     * With showCached false, this only records the source. With showCached true, it selects the
     * best live ad and shows it for the given source; nothing is shown when no live ad remains.
     */
    public void loadInterstitialFromStack(InterstitialSource lastSourceThatCached, boolean showCached) {

        if(!showCached) {
            this.lastSourceThatCached = lastSourceThatCached;
        }else {
            loadedInterstitialAd = getTopValueAdFromStack();

            if(loadedInterstitialAd != null) {
                Log.d(LOG_TAG, "####Ad Showing " + loadedInterstitialAd.getId() + ", " + loadedInterstitialAd.getAdProvider().getAdFloor() + ", " + loadedInterstitialAd.getProviderPriority() + ", " + loadedInterstitialAd.getAdLoadedTimeInMillis());
                loadedInterstitialAd.showAd(lastSourceThatCached);
            }
        }
    }

    private enum AdAction{
        AD_LOADED, AD_EXPIRED, AD_IMPRESSION;
    }


}
