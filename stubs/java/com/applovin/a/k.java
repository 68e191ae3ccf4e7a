package com.applovin.a;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin's SDK (obfuscated name com.applovin.a.k): one instance per SDK key, giving
 * the ad service (d()).
 */
public class k {
    private static final Map<String, k> sInstances = new HashMap<String, k>();

    final String mKey;
    final l mSettings;
    final Activity mActivity;
    private final e mAdService;

    private k(String key, l settings, Activity activity) {
        mKey = key;
        mSettings = settings;
        mActivity = activity;
        mAdService = new e(this);
    }

    public static synchronized k b(String key, l settings, Activity activity) {
        k sdk = sInstances.get(key);
        if (sdk == null || sdk.mActivity != activity) {
            sdk = new k(key, settings, activity);
            sInstances.put(key, sdk);
        }
        return sdk;
    }

    public e d() {
        return mAdService;
    }
}
