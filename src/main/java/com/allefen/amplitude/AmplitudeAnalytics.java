/*
 * Wraps one Amplitude client bound to one API key. The constructor initializes it with an upload
 * threshold, and events and user properties pass straight through to it. isSelected reads a string
 * pref to tell whether this key's project is the active one.
 */
package com.allefen.amplitude;

import android.app.Application;

import com.allefen.prefs.SharedPrefs;
import com.allefen.prefs.TypedKey;
import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;

import org.json.JSONObject;

/**
 * The Amplitude client of one project (API key).
 */
public class AmplitudeAnalytics {

    private final AmplitudeClient client;
    private final String apiKey;
    private final TypedKey<String> projectKey;

    public AmplitudeAnalytics(Application application, String apiKey, int uploadThreshold, TypedKey<String> projectKey) {
        this.apiKey = apiKey;
        this.projectKey = projectKey;
        client = Amplitude.getInstance().initialize(application, apiKey).setEventUploadThreshold(uploadThreshold);
    }

    /**
     * True when no project is chosen in prefs, or the chosen one is this key.
     */
    public boolean isSelected() {
        String project = SharedPrefs.get(projectKey);
        // With no pref stored, every instance counts as selected; once a key is stored, only the
        // instance whose apiKey equals it does.
        return project == null || project.equals(apiKey);
    }

    public void logEvent(String name, JSONObject properties) {
        client.logEvent(name, properties);
    }

    /** A null value unsets the property. */
    public void setUserProperty(String name, String value) {
        client.identify(value == null ? new Identify().unset(name) : new Identify().set(name, value));
    }
}
