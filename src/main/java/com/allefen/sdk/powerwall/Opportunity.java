/*
 * Keeps a process-wide count of ad opportunities that any thread can raise, lower or read
 * atomically.
 */
package com.allefen.sdk.powerwall;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The count of ad opportunities waiting for an impression.
 */
public final class Opportunity {

    private static final AtomicInteger count = new AtomicInteger();

    private Opportunity() {
    }

    public static void increment() {
        count.incrementAndGet();
    }

    /** One opportunity was served; the count stays at zero or above. */
    public static void decrement() {
        // The update retries until it applies atomically, and at 0 it stays 0, so extra decrements
        // never make the count negative.
        count.updateAndGet(n -> Math.max(0, n - 1));
    }

    public static int getCount() {
        return count.get();
    }
}
