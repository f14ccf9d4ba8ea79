/*
 * The base type each analytics back end extends to receive sent events and user property values.
 */
package com.allefen.sdk.events;

/**
 * An analytics back end that insights are handed to.
 */
public abstract class InsightsPlugin {

    public abstract void send(InsightEvent event);

    public abstract void setUserProperty(String name, String value);
}
