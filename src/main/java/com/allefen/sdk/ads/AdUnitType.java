/*
 * Lists the ad unit kinds; AdResourceClient sends one as the adUnitType query.
 */
package com.allefen.sdk.ads;

/**
 * The kinds of ad units.
 */
public enum AdUnitType {
    INTERSTITIAL
}
