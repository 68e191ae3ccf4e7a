package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for StartApp's SDK entry point: init keeps the app and developer ids the ads are asked for
 * with. An ad is served only after init with ids that are not empty and hold no white space, and only
 * with a network connection.
 */
public class StartAppSDK {
    static String sAppId;
    static String sDeveloperId;

    public static void init(Activity activity, String appId, String developerId, boolean returnAds) {
        sAppId = appId;
        sDeveloperId = developerId;
    }

    /** Whether StartApp's servers would serve this device an ad now. */
    public static boolean canServe(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return isId(sAppId) && isId(sDeveloperId) && info != null && info.isConnected();
    }

    private static boolean isId(String id) {
        return id != null && !id.isEmpty() && !id.matches(".*\\s.*");
    }
}
