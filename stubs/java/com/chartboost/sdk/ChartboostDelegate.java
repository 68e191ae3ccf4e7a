package com.chartboost.sdk;

/** Stand-in for Chartboost's delegate: the interstitial events. */
public interface ChartboostDelegate {
    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDisplayInterstitial(String location);

    void didDismissInterstitial(String location);
}
