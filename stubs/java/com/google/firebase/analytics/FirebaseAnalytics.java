/*
 * STAND-IN for Google's Firebase Analytics (com.google.firebase:firebase-analytics), which is not
 * served here. It has only the members the app calls, and sends nothing anywhere: it writes what
 * it is given to the log under the tag "FirebaseAnalytics", and drops it while collection is off.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, "event " + name + " " + params);
        }
    }

    /**
     * No length check is made here, whereas Firebase rejects user property names over 24
     * characters and values over 36.
     */
    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            Log.i(TAG, "userProperty " + name + "=" + value);
        }
    }
}
