/*
 * Records in SharedPrefs when the powerwall was last shown, as a millisecond time that the caller
 * supplies.
 */
package com.allefen.sdk.powerwall;

import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;

/**
 * Powerwall bookkeeping in prefs.
 */
public final class PowerWallUtil {

    static final TypedKey<Long> LAST_SHOWN = new TypedKey<>("powerwallLastShown", Long.class);

    private PowerWallUtil() {
    }

    public static void updatePowerwallLastShown(long timeInMillis) {
        SharedPrefs.put(LAST_SHOWN, timeInMillis);
    }
}
