package com.unity3d.ads.android;

/** Stand-in for Unity Ads' listener, which UnityAds.init takes: the fetched video and the shown video's events. */
public interface IUnityAdsListener {
    void onFetchCompleted();

    void onShow();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onHide();
}
