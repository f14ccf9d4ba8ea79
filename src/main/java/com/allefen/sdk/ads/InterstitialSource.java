/*
 * Lists the places that can show an interstitial and enforces a cooldown for each. Each constant
 * has a name, an open action, a numeric context id, and a SharedPrefs key that stores the earliest
 * time in milliseconds when the next show is allowed. setNextAllowedInterstitialTime writes that
 * time. getRemainingSourceWaitTimeInMillis and isNextAllowedTimeExpired read it back against a
 * caller-supplied clock.
 */
package com.allefen.sdk.ads;

import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.allefen.sdk.AppKeys;

/**
 * An enum to define all the interstitial Sources that can show interstitial {@link InterstitialAdController} on that.
 *
 * <p>
 * <ul>
 * <li>APP shows the interstitial ad on app launch.</li>
 * <li>POWERWALL shows the interstitial ad on the power wall.</li>
 * </ul>
 */
public enum InterstitialSource
{
    APP("app", "appLaunch", 100, AppKeys.APP_SOURCE_WAIT),
    POWERWALL ("powerwall", "powerwall",146, AppKeys.POWERWALL_SOURCE_WAIT)
    ;

    private final String name;
    private final String openAction;
    private final int contextId;
    private final TypedKey<Long> sourceWaitKey;

    InterstitialSource(final String name, final String openAction, final int contextId, final TypedKey<Long> sourceWaitKey) {
        this.name = name;
        this.openAction = openAction;
        this.contextId = contextId;
        this.sourceWaitKey = sourceWaitKey;
    }

    public  String getName() { return name; }

    public String getOpenAction() { return openAction; }

    public int getContextId() { return contextId; }

    public boolean isNextAllowedTimeExpired(long timeNow) {
        return getRemainingSourceWaitTimeInMillis(timeNow) <= 0;
    }

    public TypedKey<Long> getSourceWaitKey() {
        return sourceWaitKey;
    }

    public long getRemainingSourceWaitTimeInMillis(long timeNow) {
        // A missing key counts as 0, so the remaining time is negative and showing is allowed.
        long nextAllowedForTimeInMillis = SharedPrefs.contains(sourceWaitKey) ? SharedPrefs.get(sourceWaitKey).longValue() : 0L;
        return nextAllowedForTimeInMillis - timeNow;
    }

    public void setNextAllowedInterstitialTime(int seconds, long timeNow) {
        // For example, seconds 30 with timeNow 1,000,000 stores 1,030,000. The 1000L multiplier
        // does the math in long, so large second counts do not overflow int.
        long nextAllowedForTimeInMillis = timeNow + (seconds* 1000L);
        SharedPrefs.put(sourceWaitKey, nextAllowedForTimeInMillis);
    }
    /**
     * Returns the first constant whose name matches exactly, or null when nothing matches,
     * including when name is null.
     */
    public static InterstitialSource getSourceByName(String name){
        InterstitialSource result = null;
        for(InterstitialSource interstitialSource : InterstitialSource.values()){
            if(interstitialSource.getName().equals(name)){
                result = interstitialSource;
                break;
            }
        }
        return  result;
    }
}
