/*
 * Declares the preference keys read and written through SharedPrefs; each name is the stored key,
 * so renaming one makes values already saved unreachable.
 */
package com.allefen.sdk;

import com.allefen.prefs.TypedKey;
import com.allefen.sdk.powerwall.PowerWallConfig;

/**
 * The app's typed preference keys.
 */
public final class AppKeys {

    /** Next allowed interstitial time per source, in epoch ms. */
    public static final TypedKey<Long> APP_SOURCE_WAIT = new TypedKey<>("appSourceWait", Long.class);
    public static final TypedKey<Long> POWERWALL_SOURCE_WAIT = new TypedKey<>("powerwallSourceWait", Long.class);
    /** Next allowed interstitial time of any source, in epoch ms. */
    public static final TypedKey<Long> INTERSTITIAL_GLOBAL_WAIT = new TypedKey<>("interstitialGlobalWait", Long.class);
    /**
     * Read by AdUtil.getMaxAdStackSize, which falls back to the manager's default when the key is
     * absent.
     */
    public static final TypedKey<Integer> MAX_AD_STACK_SIZE = new TypedKey<>("maxAdStackSize", Integer.class);
    public static final TypedKey<String> OPT_IN_MESSAGE = new TypedKey<>("optInMessage", String.class);
    /** The card type that opted the user in; mirrored to the insight plugins as a user property. */
    public static final TypedKey<String> OPT_IN_PREFERENCE = new TypedKey<>("optInPreference", String.class, "insightsSyncedProperty");
    /**
     * Stored as Gson JSON, so the whole config object round-trips.
     */
    public static final TypedKey<PowerWallConfig> POWERWALL_CONFIG = new TypedKey<>("powerwallConfig", PowerWallConfig.class);

    private AppKeys() {
    }
}
