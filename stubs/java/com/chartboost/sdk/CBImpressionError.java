package com.chartboost.sdk;

/** Stand-in for Chartboost's impression errors: why an interstitial could not be cached or shown. */
public enum CBImpressionError {
    SESSION_NOT_STARTED,
    INTERNET_UNAVAILABLE,
    NO_AD_FOUND,
    IMPRESSION_ALREADY_VISIBLE
}
