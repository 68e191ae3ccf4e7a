/*
 * Device helpers: pick a banner size class from the screen width in dp for an orientation, and
 * check for an active connected network.
 */
package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class Utils {
    public enum BannerSize {
        BannerSizeSmall, BannerSizeMedium, BannerSizeLarge
    }

    public static BannerSize calculateBannerSize(Activity activity, String orientation) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A null orientation, or any value that does not start with landscape, counts as portrait
        // and uses the shorter screen side. A 1080×1920 px screen at density 3 gives 360 dp
        // (Small) in portrait and 640 dp (Medium) in landscape; 2560 px at density 2 gives 1280 dp
        // (Large).
        boolean landscape = orientation != null && orientation.toLowerCase().startsWith("landscape");
        int width = landscape ? Math.max(metrics.widthPixels, metrics.heightPixels)
                              : Math.min(metrics.widthPixels, metrics.heightPixels);
        float widthDp = width / metrics.density;
        if (widthDp >= 728) {
            return BannerSize.BannerSizeLarge;
        }
        if (widthDp >= 468) {
            return BannerSize.BannerSizeMedium;
        }
        return BannerSize.BannerSizeSmall;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
