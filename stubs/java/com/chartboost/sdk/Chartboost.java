/*
 * Decides caching only from a started session and the device's connectivity, and shows an empty
 * full-screen frame with an X button. Chartboost's SDK instead requests interstitials from its
 * servers and renders their creative, whereas nothing here makes a network request.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Chartboost's SDK: a session started with an app id and signature caches interstitials
 * per location and shows a cached one as a full-screen view (tag VIEW_TAG) over the started activity;
 * its close button (tag CLOSE_TAG) or onBackPressed() dismisses it. Results reach the delegate later
 * on the main thread, as the SDK's do.
 */
public final class Chartboost {
    public static final String VIEW_TAG = "chartboost.interstitial";
    public static final String CLOSE_TAG = "chartboost.interstitial.close";

    private static final Set<String> sCached = new CopyOnWriteArraySet<String>();
    private static Activity sActivity;
    private static boolean sStarted;
    private static ChartboostDelegate sDelegate;
    private static View sShownView;
    private static String sShownLocation;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sActivity = activity;
        sStarted = appId != null && appId.length() != 0 && appSignature != null && appSignature.length() != 0;
        sCached.clear();
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onStop(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    /** Closes a shown interstitial; false when none is shown. */
    public static boolean onBackPressed() {
        return dismiss();
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // no session started, or no network connection: nothing comes
                if (sStarted && sActivity != null && isConnected(sActivity)) {
                    sCached.add(location);
                    sDelegate.didCacheInterstitial(location);
                } else {
                    sDelegate.didFailToLoadInterstitial(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // no session started, one already visible, or none cached for the location
                if (!sStarted || sActivity == null || sShownView != null || !sCached.remove(location)) {
                    sDelegate.didFailToLoadInterstitial(location);
                    return;
                }
                FrameLayout adView = new FrameLayout(sActivity);
                adView.setTag(VIEW_TAG);
                Button close = new Button(sActivity);
                close.setTag(CLOSE_TAG);
                close.setText("X");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                adView.addView(close);
                ((ViewGroup) sActivity.getWindow().getDecorView()).addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                sShownView = adView;
                sShownLocation = location;
                sDelegate.didDisplayInterstitial(location);
            }
        });
    }

    private static boolean dismiss() {
        if (sShownView == null) {
            return false;
        }
        ((ViewGroup) sShownView.getParent()).removeView(sShownView);
        String location = sShownLocation;
        sShownView = null;
        sShownLocation = null;
        sDelegate.didDismissInterstitial(location);
        return true;
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
