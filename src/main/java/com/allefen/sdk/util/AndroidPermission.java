package com.allefen.sdk.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.allefen.sdk.Statics;

/**
 * Android Runtime Permission util.
 */
public class AndroidPermission {
    public static final String LOG_TAG = AndroidPermission.class.getName();

    /**
     * Checks whether the permission is granted.
     *
     * @param permission one of the permission constants defined in {@link android.Manifest.permission}
     * @return true if the permission has been granted to the application.
     */
    public static boolean isGranted(@NonNull String permission) {
        // Any exception from the check is logged and reported as not granted, so callers never see
        // it thrown.
        try {
            return ContextCompat.checkSelfPermission(Statics.appContext(), permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e(LOG_TAG, "isGranted", e);
        }
        return false;
    }

    /**
     * Checks whether the location permission is granted.
     *
     * @return true if the permission has been granted to the application.
     */
    public static boolean isLocationPermissionGranted() {
        // Both fine and coarse location must be granted; holding only coarse returns false.
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Checks whether the app has 'Draw Over Other Apps' permission.
     */
    public static boolean canDrawOverlays() {
        // Below API 23 overlay drawing needs no runtime grant and Settings.canDrawOverlays does
        // not exist, so it reports true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(Statics.appContext());
    }

    /**
     * Checks if run-time permission is needed.
     */
    public static boolean needRuntimePermissions() {
        // API 23 (M) is the first level with runtime permissions, the same boundary the overlay
        // check uses.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
