/*
 * Gates the powerwall interstitial. It reads the stack size from prefs, and before showing it
 * checks the preview flag, the source and global waits in AdPrime and the daily cap, then asks
 * AdManagerInterstitial for a cached ad.
 */
package com.allefen.sdk;

import android.content.Context;
import android.util.Log;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.ads.AdManagerInterstitial;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.ads.FrequencyCapEnforcer;
import com.allefen.sdk.ads.InterstitialSource;
import com.allefen.sdk.powerwall.PowerWall;

/**
 * Interstitial rules of the app.
 */
public final class AdUtil {

    private static final String LOG_TAG = AdUtil.class.getName();

    private AdUtil() {
    }

    public static int getMaxAdStackSize() {
        // Falls back to the manager's default until a stack size is stored.
        return SharedPrefs.get(AppKeys.MAX_AD_STACK_SIZE, AdManagerInterstitial.STACK_DEFAULT_SIZE);
    }

    /**
     * Shows the best stacked powerwall interstitial, unless the wall is a preview, a wait is not
     * over or the day's maximum is reached.
     */
    public static void showInterstitial(Context context) {
        // One timestamp serves all checks, so the waits and the daily count are judged at the same
        // instant.
        long now = System.currentTimeMillis();
        if (PowerWall.isSkipAdForPreview || !AdPrime.areWaitsOver(now) || FrequencyCapEnforcer.getInstance().isCapReached(now)) {
            Log.d(LOG_TAG, "showInterstitial: not now");
            return;
        }
        AdManagerInterstitial.getInstance().showCachedInterstitial(InterstitialSource.POWERWALL);
    }
}
