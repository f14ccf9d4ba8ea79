/*
 * Stores in SharedPrefs whether the user has opted into the wall, whether it was turned off from
 * the settings card, and when the opt-in UI was last shown.
 */
package com.allefen.sdk.powerwall;

import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;

/**
 * The user's powerwall opt-in state, kept in prefs.
 */
public final class PowerWallOptinUtil {

    /** Whether the wall is on; mirrored to the insight plugins as a user property. */
    static final TypedKey<Boolean> POWERWALL_ENABLED = new TypedKey<>("powerwallEnabled", Boolean.class, "insightsSyncedProperty");
    /**
     * Set by a disable from settings, and removed whenever setPowerWallEnabled(true) runs.
     */
    static final TypedKey<Boolean> DISABLED_FROM_SETTINGS = new TypedKey<>("powerwallDisabledFromSettings", Boolean.class);
    static final TypedKey<Long> OPT_IN_UI_SHOWN = new TypedKey<>("powerwallOptInUiShown", Long.class);

    private PowerWallOptinUtil() {
    }

    /** Off until the user opts in. */
    public static boolean isPowerWallEnabled() {
        return SharedPrefs.get(POWERWALL_ENABLED, false);
    }

    /** Turning the wall on also ends a disable from settings. */
    public static void setPowerWallEnabled(boolean enabled) {
        SharedPrefs.put(POWERWALL_ENABLED, enabled);
        if (enabled) {
            SharedPrefs.remove(DISABLED_FROM_SETTINGS);
        }
    }

    public static void updatePowerWallOptInUiShown(long timeInMillis) {
        SharedPrefs.put(OPT_IN_UI_SHOWN, timeInMillis);
    }

    /** The settings card's Disable: the wall goes off until the user opts in again. */
    public static void disablePowerWallFromSettings(boolean disable) {
        // With disable true the wall ends up off with the flag set; with disable false the wall is
        // turned on, and setPowerWallEnabled then also removes the flag.
        setPowerWallEnabled(!disable);
        if (disable) {
            SharedPrefs.put(DISABLED_FROM_SETTINGS, true);
        }
    }

    public static boolean isDisabledFromSettings() {
        return SharedPrefs.get(DISABLED_FROM_SETTINGS, false);
    }
}
