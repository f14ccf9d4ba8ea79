package com.allefen.sdk.cloud;

/**
 * The cloud's external IP service; the app calls none of its endpoints.
 */
public interface ExtIpResourceClient {
}
