/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
 * here: the callbacks of an ad, all empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
