/*
 * Hands out a single Gson instance, created once with default settings, to the whole process.
 */
package com.allefen.sdk.util;

import com.google.gson.Gson;

/**
 * The shared Gson instance.
 */
public final class Json {

    private static final Gson GSON = new Gson();

    private Json() {
    }

    public static Gson gson() {
        return GSON;
    }
}
