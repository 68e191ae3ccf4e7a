package com.privotec.publishingsdk.monetization.interstitials;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;

/**
 * Base of the interstitial services: one ad provider behind one location; mCached tells whether an
 * ad is loaded and waiting to be shown, mDelegate hears the location's events.
 */
public abstract class InterstitialsAdsService {
	static final String TAG = InterstitialsAdsService.class.getSimpleName();

	protected PublishingSDKAppInfo mAppInfo;
	protected boolean mCached;
	protected LocationInternalDelegate mDelegate;

	public InterstitialsAdsService(PublishingSDKAppInfo appInfo, boolean[] testMode,
			ConfigurationFetcherHelper configurationFetcherHelper, String providerConfig,
			String locationID, LocationInternalDelegate delegate) {
		mAppInfo = appInfo;
		mDelegate = delegate;
		mCached = false;
	}

	public abstract boolean cacheAd();

	public abstract void show();

	public abstract void stopAds();
}
