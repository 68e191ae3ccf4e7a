package com.privotec.publishingsdk.rewardedads;

import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;

public class UnityAdsDelegate extends ProvidersDelegate implements IUnityAdsListener {

    private final static String TAG = UnityAdsDelegate.class.getSimpleName();

    public UnityAdsDelegate(AdsProviderDelegate adsProviderDelegate) {
        super();
        assert (adsProviderDelegate != null);
        mDelegate = adsProviderDelegate;
        mEnabled = true;
        mDelegate.registerProvider(AdsProviderDelegate.PROVIDER_UNITYADS);
    }

    @Override
    public void onFetchCompleted() {
        if (mEnabled) {
            mDelegate.adIsReady(AdsProviderDelegate.PROVIDER_UNITYADS);
            Log.d(TAG, "Ad is ready");
        }
    }

    @Override
    public void onFetchFailed() {
        if (mEnabled) {
            mDelegate.adIsNotReady(AdsProviderDelegate.PROVIDER_UNITYADS);
            Log.d(TAG, "Ad is not ready");
        }
    }

    @Override
    public void onShow() {
        mDelegate.adWillShow(AdsProviderDelegate.PROVIDER_UNITYADS);
        Log.d(TAG, "Ad will show");
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        if (skipped) {
            mDelegate.adShouldNotReward(AdsProviderDelegate.PROVIDER_UNITYADS);
        } else {
            mDelegate.adShouldReward(AdsProviderDelegate.PROVIDER_UNITYADS);
        }

        Log.d(TAG, "Ad should " + (skipped ? "not " : "") + "reward");
    }

    @Override
    public void onHide() {
        mDelegate.adDidClose(AdsProviderDelegate.PROVIDER_UNITYADS);
        Log.d(TAG, "Ad did close");
    }
}
