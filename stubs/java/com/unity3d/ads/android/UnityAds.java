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
    private static Activity sActivity;
    private static String sZone;
    private static boolean sAdFetched;
    private static boolean sShowing;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        System.out.println("UnityAds: init game " + gameId);
        sActivity = activity;
        sListener = listener;
        sAdFetched = false;
        sShowing = false;
        fetch();
    }

    public static void changeActivity(Activity activity) {
        sActivity = activity;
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

    public static boolean show() {
        if (!canShow() || !canShowAds()) {
            return false;
        }

        System.out.println("UnityAds: playing zone " + sZone);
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
        return true;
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
