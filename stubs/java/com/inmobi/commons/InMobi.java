package com.inmobi.commons;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for InMobi's SDK entry point (SDK 4): initialize with the app's id, and the SDK version.
 * Ads are served only after initialize, for a site id that is not empty and holds no white space,
 * and only with a network connection.
 */
public class InMobi {
    private static String sAppId;

    public static void initialize(Activity activity, String appId) {
        sAppId = appId;
    }

    public static String getVersion() {
        return "4.0.0";
    }

    /** Whether InMobi's servers would serve this site an ad now. */
    public static boolean canServe(Context context, String siteId) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return sAppId != null && siteId != null && !siteId.isEmpty() && !siteId.matches(".*\\s.*")
                && info != null && info.isConnected();
    }
}
