/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
 * here. It fetches and shows no ad: a load reports a fill on the main thread, and show() reports
 * the ad opened and then closed. It logs under the tag "PublisherInterstitialAd".
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private static final String TAG = "PublisherInterstitialAd";

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here and no load ever fails, whereas the library's interstitial calls
     * onAdFailedToLoad when no ad is filled.
     */
    public void loadAd(PublisherAdRequest request) {
        Log.i(TAG, "load " + adUnitId);
        main.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        main.post(() -> {
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
