package com.appsflyer;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AppsFlyer's install tracking library: only the calls the publishing SDK's AppsFlyerImpl
 * makes. It sends nothing; it prints and keeps the tracking calls, each with the key it was given.
 */
public final class AppsFlyerLib {
    public static final List<String> sTrackings = new CopyOnWriteArrayList<String>();
    private static String sKey;

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    /**
     * Records only. AppsFlyer's library sends this tracking call to its servers.
     */
    public static void sendTracking(Context context) {
        String tracking = context.getPackageName() + " " + sKey;
        System.out.println("AppsFlyerLib: sendTracking " + tracking);
        sTrackings.add(tracking);
    }
}
