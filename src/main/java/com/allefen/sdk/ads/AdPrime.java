/*
 * Combines the ad stack's availability with two time gates: the powerwall source's next allowed
 * time and the stored global wait.
 */
package com.allefen.sdk.ads;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.AppKeys;

/**
 * Whether an interstitial is ready to be shown on the powerwall.
 */
public final class AdPrime {

    private AdPrime() {
    }

    /** An ad waits in the stack and the waits are over. */
    public static boolean isAdPrimeWithWaitTimeCheck(long now) {
        // The stack check runs first, and the waits are read only if an ad is available.
        return AdManagerInterstitial.getInstance().isAdAvailableInStackToShow(now) && areWaitsOver(now);
    }

    /** The powerwall source's wait and the global wait after the last impression are over. */
    public static boolean areWaitsOver(long now) {
        return InterstitialSource.POWERWALL.isNextAllowedTimeExpired(now)
                && SharedPrefs.get(AppKeys.INTERSTITIAL_GLOBAL_WAIT, 0L) <= now;
    }
}
