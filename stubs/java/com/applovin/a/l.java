package com.applovin.a;

/**
 * Stand-in for AppLovin's SDK settings (obfuscated name com.applovin.a.l): verbose logging and the
 * banner refresh interval, which the stand-in has no use for.
 */
public class l {
    public void a(boolean verbose) {
    }

    public void a(long bannerRefreshSeconds) {
    }
}
