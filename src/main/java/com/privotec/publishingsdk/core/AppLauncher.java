package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppLauncher {
    public void OpenAppImpl(String store, String appId, String link, Activity activity) {
        String url = link;
        if (url == null || url.isEmpty()) {
            url = (store != null && store.contains("amazon"))
                    ? "amzn://apps/android?p=" + appId
                    : "market://details?id=" + appId;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
