package com.privotec.mobile.services;

import android.app.Activity;

import com.privotec.publishingsdk.core.StartupDelegate;

/** Tells the game (native) that the publishing SDK's configuration and the SDK itself are ready. */
public class StartupDelegateImpl implements StartupDelegate {

    private final Activity mActivity;

    public StartupDelegateImpl(Activity activity) {
        mActivity = activity;
    }

    @Override public native void onConfigurationReady();
    @Override public native void onPSDKReady();
}
