/*
 * Forwards insight events and user properties to Firebase Analytics. The constructor enables
 * collection and listens to SharedPrefs, turning each put or remove of a key tagged
 * insightsSyncedProperty into setUserProperty with the value as Gson JSON, or with null.
 * setUserProperty keeps chunkCounts so that a long value stored in numbered pieces has its extra
 * pieces cleared when the key is next written.
 */
package net.quanevio.analytics;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.allefen.prefs.Prefs;
import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.InsightsPlugin;
import com.allefen.sdk.util.StringUtils;

import com.allefen.sdk.util.Json;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseInsightsPlugin extends InsightsPlugin {

    private static final String LOG_TAG = FirebaseInsightsPlugin.class.getName();

    private static final int MAX_STRING_SIZE = 1024; // max chars kept for a value

    private final FirebaseAnalytics analytics;
    // the number of pieces each key was last split into
    private final Map<String, Integer> chunkCounts = new ConcurrentHashMap<>();

    public FirebaseInsightsPlugin(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);
        SharedPrefs.addListener(new Prefs.EventListener() {
            @Override
            public <T> void onPut(TypedKey<T> key, T value) {
                if (key.containsTag("insightsSyncedProperty")) {
                    // Every value type is serialized to JSON first, so a String value is stored
                    // with its surrounding quotes.
                    setUserProperty(key.getName(), Json.gson().toJson(value));
                }
            }

            @Override
            public <T> void onRemove(TypedKey<T> key) {
                if (key.containsTag("insightsSyncedProperty")) {
                    setUserProperty(key.getName(), null);
                }
            }
        });
    }

    @Override
    public void send(InsightEvent event) {
        String eventName = event.getName();
        // Event names must start with a letter, so prefix names starting with a digit
        if (Character.isDigit(eventName.charAt(0))) {
            eventName = "E" + eventName;
        }
        analytics.logEvent(eventName, event.getPropertiesAsBundle(100));
    }

    @Override
    public void setUserProperty(String key, String value) {
        final String LABEL_WHITESPACE = "_"; // separator before the chunk index

        // the numbered pieces of an earlier, longer value are cleared
        Integer chunks = chunkCounts.remove(key);
        // Pieces key_1 up to the last recorded index are nulled; piece 0 is the key itself, which
        // the code below overwrites or clears.
        for (int i = 1; chunks != null && i < chunks; i++) {
            analytics.setUserProperty(key + LABEL_WHITESPACE + i, null);
        }

        // a null value clears the property
        if (value == null) {
            Log.d(LOG_TAG, "setUserProperty: " + key + ", " + value);
            analytics.setUserProperty(key, null);
            return;
        }

        if (value.length() > MAX_STRING_SIZE) {
            // Cuts to the first MAX_STRING_SIZE - 1 characters, so a 1500-character value keeps
            // 1023.
            value = value.substring(0, MAX_STRING_SIZE - 1);
        }

        // longer values are split into numbered chunks
        final int USER_PROPERTY_VALUE_MAX_CHARS = 36;
        if (value.length() > USER_PROPERTY_VALUE_MAX_CHARS) {
            String[] values = StringUtils.split(value, USER_PROPERTY_VALUE_MAX_CHARS);
            for (int i = 0; i < values.length; i++) {
                // Each piece goes through a recursive call, so three pieces land under key, key_1
                // and key_2; the count 3 is stored after the loop because the recursive call for
                // key removes that key's entry.
                setUserProperty(i == 0 ? key : key + LABEL_WHITESPACE + i, values[i]);
            }
            chunkCounts.put(key, values.length);
        } else {
            Log.d(LOG_TAG, "setUserProperty: " + key + ", " + value);
            analytics.setUserProperty(key, value);
        }
    }
}
