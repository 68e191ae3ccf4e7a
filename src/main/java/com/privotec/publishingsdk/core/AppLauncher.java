/*
 * Opens a given link, else the app's store page, with a VIEW intent; when no app can handle it, it
 * only logs the failure.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AppLauncher {
    public void OpenAppImpl(String store, String appId, String link, Activity activity) {
        String url = link;
        if (url == null || url.isEmpty()) {
            url = (store != null && store.contains("amazon"))
                    ? "amzn://apps/android?p=" + appId
                    : "market://details?id=" + appId;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AppLauncher", "no app opens " + url);
        }
    }
}
