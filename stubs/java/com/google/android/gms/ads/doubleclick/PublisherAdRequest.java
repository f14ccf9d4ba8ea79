/*
 * STAND-IN for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
 * here: an ad request that carries nothing.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
