package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads (com.unity3d.ads.android.UnityAds): init fetches one video for the game, delivered
 * on the main thread (a posted Runnable) to the listener; show plays it in the zone set (show, completed
 * unskipped, hide) and fetches the next one.
 */
public class UnityAds {
    private static IUnityAdsListener sListener;
    private static String sZone;
    private static boolean sAdFetched;
    private static boolean sShowing;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        sAdFetched = false;
        sShowing = false;
        fetch();
    }

    public static void changeActivity(Activity activity) {
        // the stand-in shows nothing on the activity
    }

    public static boolean canShow() {
        return sListener != null && !sShowing;
    }

    public static boolean canShowAds() {
        return sAdFetched;
    }

    public static void setZone(String zoneId) {
        sZone = zoneId;
    }

    public static void show() {
        if (!canShow() || !canShowAds()) {
            return;
        }

        final IUnityAdsListener listener = sListener;
        sAdFetched = false;
        sShowing = true;
        post(() -> listener.onShow());
        post(() -> {
            listener.onVideoCompleted(sZone, false);
            sShowing = false;
            listener.onHide();
            fetch();
        });
    }

    private static void fetch() {
        final IUnityAdsListener listener = sListener;
        post(() -> {
            sAdFetched = true;
            listener.onFetchCompleted();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
