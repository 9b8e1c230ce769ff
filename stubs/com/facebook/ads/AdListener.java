/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here). No ad service is
 * reached: every load reports an error to its listener and no ad is ever filled.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
