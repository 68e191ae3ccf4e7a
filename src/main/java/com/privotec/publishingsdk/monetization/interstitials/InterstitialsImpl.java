/*
 * Runs one interstitial location through a NativeInterstitialsAdsService chosen by the fetched
 * class name and provider key. onConfigurationFetched has to run first, because cacheAd and show
 * return false until it builds the service. The service's load, fail, show and close events come
 * back through the delegate methods below. They go up to the constructor's delegate, tagged with
 * the location last passed to cacheAd.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;

import java.util.Map;

/**
 * The `interstitial` location: the provider named by the configuration (fetched first, psdk.json's
 * interstitial config else) behind a NativeInterstitialsAdsService; its events go on to the
 * LocationMgr with this object as sender.
 */
public class InterstitialsImpl implements LocationInternalDelegate {
    static final String CONFIGURATION_TYPE = "interstitial";
    static final String KEY_CLASS_NAME = "interstitialClassName";
    static final String KEY_PROVIDER_CONFIG = "interstitialKey";

    private PublishingSDKAppInfo mAppInfo;
    private LocationInternalDelegate mDelegate;
    private ConfigurationFetcherHelper mConfigurationFetcherHelper;
    private InterstitialsAdsService mAdsService;
    /**
     * The class name and provider key the current service was built with. Each fetch compares
     * against them to decide whether to rebuild.
     */
    private String mClassName;
    private String mProviderConfig;
    /**
     * The location from the latest cacheAd call. Every forwarded event reports this one, or null
     * before any cacheAd.
     */
    private String mLocation;

    public InterstitialsImpl(PublishingSDKAppInfo appInfo, Map<String, String> config, AppLifeCycleMgr appLifeCycleMgr, String configurationData, LocationInternalDelegate delegate) {
        mAppInfo = appInfo;
        mDelegate = delegate;
        mConfigurationFetcherHelper = new ConfigurationFetcherHelper(config, CONFIGURATION_TYPE, null);
    }

    public void onConfigurationFetched(boolean success) {
        String className = mConfigurationFetcherHelper.getString(KEY_CLASS_NAME);
        String providerConfig = mConfigurationFetcherHelper.getString(KEY_PROVIDER_CONFIG);
        // When the class and key match the running service, it is kept, so an ad it already cached
        // stays ready.
        if (mAdsService != null && className.equals(mClassName) && providerConfig.equals(mProviderConfig)) {
            return;
        }
        // The old service's ads are stopped before its reference is replaced.
        if (mAdsService != null) {
            mAdsService.stopAds();
        }
        mClassName = className;
        mProviderConfig = providerConfig;
        boolean[] testMode = { false };
        mAdsService = new NativeInterstitialsAdsService(mAppInfo, testMode, mConfigurationFetcherHelper,
                providerConfig, className, CONFIGURATION_TYPE, this);
    }

    /**
     * Returns false before the first configuration, and true at once when an ad is already cached.
     * Otherwise it returns whatever the service's load request returns.
     */
    public boolean cacheAd(String location) {
        mLocation = location;
        if (mAdsService == null) {
            return false;
        }
        if (mAdsService.mCached) {
            return true;
        }
        return mAdsService.cacheAd();
    }

    /**
     * The location name is not checked, so every name gets the one service's cached state.
     */
    public boolean isLocationReady(String location) {
        return mAdsService != null && mAdsService.mCached;
    }

    public boolean show(String location) {
        if (!isLocationReady(location)) {
            return false;
        }
        mAdsService.mCached = false; // AppLovin's provider doesn't report the ad shown
        mAdsService.show();
        return true;
    }

    //LocationInternalDelegate: the ads service's events
    @Override
    public void onLocationLoaded(String location, Object userInfo) {
        // The service's own location and userInfo are dropped, and this object is sent as the
        // sender.
        mDelegate.onLocationLoaded(mLocation, this);
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors err, Object userInfo) {
        mDelegate.onLocationFailed(mLocation, err, this);
    }

    @Override
    public void onShown(String location, Object userInfo) {
        mDelegate.onShown(mLocation, this);
    }

    @Override
    public void onClosed(String location, Object userInfo) {
        mDelegate.onClosed(mLocation, this);
    }
}
