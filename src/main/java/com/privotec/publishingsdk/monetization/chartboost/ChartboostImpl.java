/*
 * ChartboostImpl connects Chartboost interstitials to the LocationMgr and to the app lifecycle.
 * The constructor starts Chartboost with the appId and appSignature from config. It then installs
 * a delegate that turns cache, load failure, display and dismiss events into the matching
 * LocationInternalDelegate calls. cacheAd and show only issue requests, and their results come
 * back through those events. Once registered with AppLifeCycleMgr, every resume state calls
 * Chartboost.onStart and each pause calls onStop.
 */
package com.privotec.publishingsdk.monetization.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;

import java.util.Map;

/**
 * Chartboost interstitials for the locations psdk.json's chartboost section names
 * (chartboostLocations); Chartboost's events go on to the LocationMgr with this object as sender.
 */
public class ChartboostImpl extends AppLifeCycleDelegate {
    private PublishingSDKAppInfo mAppInfo;
    private Map<String, String> mConfig;
    private LocationInternalDelegate mDelegate;

    public ChartboostImpl(PublishingSDKAppInfo appInfo, Map<String, String> config, LocationInternalDelegate delegate) {
        mAppInfo = appInfo;
        mConfig = config;
        mDelegate = delegate;
        // config must be non-null, since its keys are read here before any other use.
        Chartboost.startWithAppId(mAppInfo.getActivity(), mConfig.get("appId"), mConfig.get("appSignature"));
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                mDelegate.onLocationLoaded(location, ChartboostImpl.this);
            }

            @Override
            public void didFailToLoadInterstitial(String location) {
                mDelegate.onLocationFailed(location, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, ChartboostImpl.this);
            }

            @Override
            public void didDisplayInterstitial(String location) {
                mDelegate.onShown(location, ChartboostImpl.this);
            }

            @Override
            public void didDismissInterstitial(String location) {
                mDelegate.onClosed(location, ChartboostImpl.this);
            }
        });
    }

    public String getLocationConfiguration() {
        return mConfig.get("chartboostLocations");
    }

    public void onConfigurationFetched(boolean success) {
        // the locations are psdk.json's; nothing is fetched for them
    }

    /** Asks Chartboost for an ad of the location; without a network Chartboost reports the failure. */
    public boolean cacheAd(String location) {
        Chartboost.cacheInterstitial(location);
        // Always true: whether an ad was cached is learned only through didCacheInterstitial or
        // didFailToLoadInterstitial.
        return true;
    }

    public boolean isLocationReady(String location) {
        return Chartboost.hasInterstitial(location);
    }

    public boolean show(String location) {
        Chartboost.showInterstitial(location);
        // Always true, even when no interstitial is cached; callers check isLocationReady first,
        // and the outcome arrives as didDisplayInterstitial.
        return true;
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        Chartboost.onStart(mAppInfo.getActivity());
    }

    @Override
    public void onPaused() {
        Chartboost.onStop(mAppInfo.getActivity());
    }
}
