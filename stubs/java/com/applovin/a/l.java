package com.applovin.a;

/**
 * Stand-in for AppLovin's SDK settings (obfuscated name com.applovin.a.l): verbose logging and the
 * banner refresh interval in seconds (0: no refresh).
 */
public class l {
    boolean mVerbose;
    long mBannerRefreshSeconds;

    public void a(boolean verbose) {
        mVerbose = verbose;
    }

    public void a(long bannerRefreshSeconds) {
        mBannerRefreshSeconds = bannerRefreshSeconds;
    }
}
