/*
 * Stores typed values in the app's default SharedPreferences as Gson JSON strings under the key's
 * name, and notifies every registered Prefs.EventListener after each put or remove.
 * Statics.appContext must be ready before any call, since each operation looks the preferences up
 * again.
 */
package com.allefen.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allefen.sdk.Statics;
import com.allefen.sdk.util.Json;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Typed access to the app's default SharedPreferences. Each value is kept as the Gson JSON of the
 * key's type, so any type round-trips.
 */
public final class SharedPrefs {

    /**
     * Copy-on-write, so a listener added while a put is notifying does not break the loop.
     */
    private static final List<Prefs.EventListener> listeners = new CopyOnWriteArrayList<>();

    private SharedPrefs() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Statics.appContext());
    }

    public static <T> T get(TypedKey<T> key) {
        return get(key, null);
    }

    public static <T> T get(TypedKey<T> key, T defaultValue) {
        String json = prefs().getString(key.getName(), null);
        if (json == null) {
            return defaultValue;
        }
        T value = Json.gson().fromJson(json, key.getTypeOfValue());
        // A stored JSON null, as written by put with a null value, parses to null and so also
        // yields the default.
        return value != null ? value : defaultValue;
    }

    public static <T> void put(TypedKey<T> key, T value) {
        // commit writes synchronously, so listeners run after the value is saved; a null value is
        // stored as the JSON text null, so contains stays true.
        prefs().edit().putString(key.getName(), Json.gson().toJson(value)).commit();
        for (Prefs.EventListener listener : listeners) {
            listener.onPut(key, value);
        }
    }

    public static boolean contains(TypedKey<?> key) {
        return prefs().contains(key.getName());
    }

    public static <T> void remove(TypedKey<T> key) {
        prefs().edit().remove(key.getName()).commit();
        for (Prefs.EventListener listener : listeners) {
            listener.onRemove(key);
        }
    }

    public static void addListener(Prefs.EventListener listener) {
        listeners.add(listener);
    }
}
