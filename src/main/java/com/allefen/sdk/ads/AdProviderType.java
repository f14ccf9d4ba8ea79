/*
 * Lists the ad networks that a provider entry may name; AdController reports them by name.
 */
package com.allefen.sdk.ads;

/**
 * The ad networks; ADEX is served through DFP.
 */
public enum AdProviderType {
    ADEX
}
