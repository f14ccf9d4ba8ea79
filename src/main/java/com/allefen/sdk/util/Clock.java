/*
 * Reads System.currentTimeMillis through an instance obtained from get.
 */
package com.allefen.sdk.util;

/**
 * Wall clock. Each {@link #get()} gives a new instance, so its toString tells callers apart.
 */
public class Clock {

    public static Clock get() {
        return new Clock();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
