/*
 * Maps each cloud service to a path appended to the environment's base URL.
 */
package com.allefen.sdk.cloud;

import java.util.Locale;

/**
 * The cloud's services, each at a path under the environment's base URL.
 */
public enum PeelUrls {
    EXT_IP("ip/"),
    NEWS(""),
    POWERWALL("powerwall/"),
    ADS("ads/");

    private final String path;

    PeelUrls(String path) {
        this.path = path;
    }

    /**
     * The service's base URL in the env for the region, ending in a slash.
     */
    public String getUrl(String env, DeploymentRegion region) {
        String base = env.replace("{region}", region.name().toLowerCase(Locale.US));
        // Example: env base-{region} with EU becomes base-eu, gains a slash and, for ADS, the path
        // ads/, giving base-eu/ads/.
        return (base.endsWith("/") ? base : base + "/") + path;
    }
}
