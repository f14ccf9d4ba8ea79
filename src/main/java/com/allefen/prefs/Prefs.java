package com.allefen.prefs;

/**
 * Preference store contracts.
 */
public interface Prefs {

    /**
     * Told of every put and remove of a typed key.
     */
    interface EventListener {
        <T> void onPut(TypedKey<T> key, T value);

        <T> void onRemove(TypedKey<T> key);
    }
}
