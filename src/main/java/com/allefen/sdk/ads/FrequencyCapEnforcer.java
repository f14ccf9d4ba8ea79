/*
 * Keeps the day's impression count in prefs together with the local day it belongs to, so a count
 * from an earlier day reads as 0. The daily maximum is a separate pref compared in isCapReached.
 */
package com.allefen.sdk.ads;

import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;

import java.util.TimeZone;

/**
 * Counts the day's interstitial impressions against the ad server's daily maximum.
 */
public class FrequencyCapEnforcer {

    public static final TypedKey<Integer> GLOBAL_MAX_ADS_PER_DAY = new TypedKey<>("globalMaxAdsPerDay", Integer.class);
    static final TypedKey<Long> IMPRESSION_DAY = new TypedKey<>("adImpressionDay", Long.class);
    static final TypedKey<Integer> IMPRESSION_COUNT = new TypedKey<>("adImpressionCount", Integer.class);

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final FrequencyCapEnforcer instance = new FrequencyCapEnforcer();

    public static FrequencyCapEnforcer getInstance() {
        return instance;
    }

    private FrequencyCapEnforcer() {
    }

    private static long localDay(long time) {
        // Local day number: the time plus the zone's offset at that instant, divided by one day,
        // so at UTC+1 an impression at 23:30 UTC counts on the next day.
        return (time + TimeZone.getDefault().getOffset(time)) / DAY_MILLIS;
    }

    public synchronized void onImpression(long time) {
        int count = getImpressionCount(time) + 1;
        SharedPrefs.put(IMPRESSION_DAY, localDay(time));
        SharedPrefs.put(IMPRESSION_COUNT, count);
    }

    /** The impressions on the local day of the given time. */
    public synchronized int getImpressionCount(long time) {
        Long day = SharedPrefs.get(IMPRESSION_DAY);
        return day != null && day == localDay(time) ? SharedPrefs.get(IMPRESSION_COUNT, 0) : 0;
    }

    /** True when the day's impressions reached the maximum; no maximum is set until a waterfall arrives. */
    public boolean isCapReached(long time) {
        Integer max = SharedPrefs.get(GLOBAL_MAX_ADS_PER_DAY);
        // No stored maximum means no cap; a maximum of 0 caps at once.
        return max != null && getImpressionCount(time) >= max;
    }
}
