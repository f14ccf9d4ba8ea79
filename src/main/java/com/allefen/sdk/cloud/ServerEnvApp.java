/*
 * Supplies the base URL, plus the key and secret, of the kind ClientConfig.createOkHttpClient
 * takes.
 */
package com.allefen.sdk.cloud;

/**
 * The cloud environment the app talks to, and its credentials.
 */
public interface ServerEnvApp {

    /**
     * The cloud's base URL; a "{region}" in it stands for the deployment region.
     */
    String getEnv();

    String getAuthApiKey();

    String getAuthApiSecret();
}
