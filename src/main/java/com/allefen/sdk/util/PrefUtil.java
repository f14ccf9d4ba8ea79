/*
 * Writes plain boolean values to the app's default SharedPreferences.
 */
package com.allefen.sdk.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Plain values in the default SharedPreferences.
 */
public final class PrefUtil {

    private PrefUtil() {
    }

    public static void putBool(Context context, String key, boolean value) {
        // apply updates the in-memory prefs at once and writes to disk in the background, without
        // reporting failure.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
