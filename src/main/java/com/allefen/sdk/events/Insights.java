/*
 * Hands each sent insight to every plugin added so far, in the order they were added; the list is
 * process-wide and never cleared.
 */
package com.allefen.sdk.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every insight to the registered plugins.
 */
public final class Insights {

    /**
     * Copy-on-write lets send iterate a snapshot while another thread adds a plugin.
     */
    private static final List<InsightsPlugin> plugins = new CopyOnWriteArrayList<>();

    private Insights() {
    }

    public static void addPlugin(InsightsPlugin plugin) {
        plugins.add(plugin);
    }

    public static void send(InsightEvent event) {
        for (InsightsPlugin plugin : plugins) {
            plugin.send(event);
        }
    }
}
