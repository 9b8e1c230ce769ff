/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here). No ad service is
 * reached: every load reports an error to its listener and no ad is ever filled.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
