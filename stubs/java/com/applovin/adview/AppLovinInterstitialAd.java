package com.applovin.adview;

import android.app.Activity;

import com.applovin.a.k;

/** Stand-in for AppLovin's interstitial factory: a(sdk, activity) makes the interstitial ad dialog. */
public class AppLovinInterstitialAd {
    public static b a(k sdk, Activity activity) {
        return new b(activity);
    }
}
