/*
 * Turns Unity Ads listener calls into AdsProviderDelegate events tagged PROVIDER_UNITYADS, and
 * registers that provider on construction. Only readiness checks mEnabled; show, reward and close
 * events pass through even when disabled.
 */
package com.privotec.publishingsdk.rewardedads;

import com.unity3d.ads.android.IUnityAdsListener;

public class UnityAdsDelegate extends ProvidersDelegate implements IUnityAdsListener {

    public UnityAdsDelegate(AdsProviderDelegate adsProviderDelegate) {
        super();
        mDelegate = adsProviderDelegate;
        mEnabled = true;
        mDelegate.registerProvider(AdsProviderDelegate.PROVIDER_UNITYADS);
    }

    @Override
    public void onFetchCompleted() {
        // A fetch while disabled is dropped, so readiness then comes only from a later update
        // call.
        if (mEnabled) {
            mDelegate.adIsReady(AdsProviderDelegate.PROVIDER_UNITYADS);
        }
    }

    @Override
    public void onShow() {
        mDelegate.adWillShow(AdsProviderDelegate.PROVIDER_UNITYADS);
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // A skipped video withholds the reward.
        if (skipped) {
            mDelegate.adShouldNotReward(AdsProviderDelegate.PROVIDER_UNITYADS);
        } else {
            mDelegate.adShouldReward(AdsProviderDelegate.PROVIDER_UNITYADS);
        }
    }

    @Override
    public void onHide() {
        mDelegate.adDidClose(AdsProviderDelegate.PROVIDER_UNITYADS);
    }
}
