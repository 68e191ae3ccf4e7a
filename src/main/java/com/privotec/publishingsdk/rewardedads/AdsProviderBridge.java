/*
 * Common contract for one rewarded-ad network in the waterfall: initialise from configuration,
 * report readiness, follow app pause and resume, and show an ad.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;

import com.privotec.publishingsdk.core.AppLifeCycleResumeState;

public interface AdsProviderBridge {
    void init(AdsProviderDelegate adsProviderDelegate, ConfigurationRVFetcherHelper configurationFetcherHelper, Activity activity);

    boolean isAdReady();

    void onPaused();

    void onResume(AppLifeCycleResumeState state);

    boolean showAd();

    /**
     * RewardedAdsServiceImpl calls this on reconfiguration with the new enabled flag and the
     * provider name constant.
     */
    void update(boolean bEnabled, String netId);
}
