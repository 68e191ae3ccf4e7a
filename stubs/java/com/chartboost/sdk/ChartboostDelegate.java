package com.chartboost.sdk;

/** Stand-in for Chartboost's delegate: the interstitial events. */
public interface ChartboostDelegate {
    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBImpressionError error);

    void didDisplayInterstitial(String location);

    void didDismissInterstitial(String location);
}
