/*
 * Wraps the host activity for the SDK's services and supplies its package name, version name and
 * cache directory. The constructor creates the ttpsdk folder in the cache, where the configuration
 * download is written.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.File;

public class PublishingSDKAppInfo {
    private final Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
        new File(activity.getCacheDir(), "ttpsdk").mkdirs();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mActivity.getPackageName();
    }

    public String getAppVer() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A null version name makes callers that build URLs from it insert the text null.
            return null;
        }
    }

    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
