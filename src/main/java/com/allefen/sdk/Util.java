/*
 * Static device checks: package lookup, package name, lock and screen state through system
 * services on the app context, and conversion from dp to pixels.
 */
package com.allefen.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.PowerManager;

/**
 * Device helpers.
 */
public final class Util {

    private Util() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which this turns
            // into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** True while the lock screen is showing. */
    public static boolean isKeyguardLocked() {
        KeyguardManager keyguard = (KeyguardManager) Statics.appContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** True while the lock screen is showing or the screen is off. */
    public static boolean isScreenLocked() {
        PowerManager power = (PowerManager) Statics.appContext().getSystemService(Context.POWER_SERVICE);
        // The screen counts as locked if the keyguard shows or the device is not interactive, so a
        // screen that is off without a keyguard also counts.
        return isKeyguardLocked() || (power != null && !power.isInteractive());
    }

    public static int convertDpToPixelInt(Resources resources, int dp) {
        // For example, 16 dp at density 2.625 gives 42.0, which rounds to 42.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
