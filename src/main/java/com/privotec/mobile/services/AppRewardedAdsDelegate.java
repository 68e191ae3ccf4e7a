/*
 * Every RewardedAdsDelegate callback is declared native, so each SDK call goes straight into the
 * game's native code with no Java logic in between.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.privotec.publishingsdk.services.RewardedAdsDelegate;

/** Hands the publishing SDK's rewarded ads events to the game (native). */
public class AppRewardedAdsDelegate implements RewardedAdsDelegate {

    /**
     * Stored at construction; no Java method in this class reads it.
     */
    private final Activity mActivity;

    public AppRewardedAdsDelegate(Activity activity) {
        mActivity = activity;
    }

    @Override public native void adWillShow();
    @Override public native void adDidClose();
    @Override public native void adIsReady();
    @Override public native void adIsNotReady();
    @Override public native void adShouldReward();
    @Override public native void adShouldNotReward();
}
