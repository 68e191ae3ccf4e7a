package com.privotec.mobile.services;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.inject.Singleton;

/** The game activity's Chartboost session: started with the app's id and signature, following the activity. */
@Singleton
public class ChartboostServiceImpl {

    private Activity mActivity;

    public void initialized(Activity activity, String appId, String appSignature) {
        mActivity = activity;
        Chartboost.startWithAppId(activity, appId, appSignature);
    }

    public void onStart() {
        Chartboost.onStart(mActivity);
    }

    public void onStop() {
        Chartboost.onStop(mActivity);
    }

    /** Closes a shown Chartboost ad; false when none was shown. */
    public boolean close() {
        return Chartboost.onBackPressed();
    }
}
