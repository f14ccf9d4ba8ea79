/*
 * Registered as a prefs listener, it sends an Amplitude identify for each put or remove whose key
 * carries the tag it was built with, and ignores all other keys.
 */
package com.allefen.prefs.amplitude;

import com.allefen.prefs.Prefs;
import com.allefen.prefs.TypedKey;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.google.gson.Gson;

/**
 * Mirrors the prefs whose key carries the tag as Amplitude user properties of the key's name.
 */
public class PrefsAmplitudeSyncListener implements Prefs.EventListener {

    private final AmplitudeClient client;
    private final Gson gson;
    private final String tag;

    public PrefsAmplitudeSyncListener(AmplitudeClient client, Gson gson, String tag) {
        this.client = client;
        this.gson = gson;
        this.tag = tag;
    }

    @Override
    public <T> void onPut(TypedKey<T> key, T value) {
        if (key.containsTag(tag)) {
            // The value goes as its Gson JSON, so a String x is sent with its quotes, and a null
            // value sets the text null rather than unsetting the property.
            client.identify(new Identify().set(key.getName(), gson.toJson(value)));
        }
    }

    @Override
    public <T> void onRemove(TypedKey<T> key) {
        if (key.containsTag(tag)) {
            client.identify(new Identify().unset(key.getName()));
        }
    }
}
