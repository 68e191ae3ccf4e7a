package com.applovin.a;

import android.app.Activity;

/** Stand-in for AppLovin's SDK (obfuscated name com.applovin.a.k): made for an SDK key, giving the ad service (d()). */
public class k {
    final String mKey;
    final Activity mActivity;
    private final e mAdService;

    private k(String key, Activity activity) {
        mKey = key;
        mActivity = activity;
        mAdService = new e(this);
    }

    public static k b(String key, l settings, Activity activity) {
        return new k(key, activity);
    }

    public e d() {
        return mAdService;
    }
}
