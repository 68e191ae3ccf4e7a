/*
 * Wraps an interstitial ad provider that is created by reflection from a class name and relays its
 * lifecycle callbacks. The service passes itself to the provider as its LocationInternalDelegate.
 * Each callback from the provider updates the inherited mCached flag and is forwarded to mDelegate
 * with this service in place of the provider's object. cacheAd, show and stopAds pass through to
 * the provider.
 */
package com.privotec.publishingsdk.monetization.interstitials;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NativeInterstitialsAdsService extends InterstitialsAdsService
		implements LocationInternalDelegate {
	/**
	 * Left null when reflective construction fails, which cacheAd and stopAds check for.
	 */
	InterstitialsAdsProviders mInterstitialsAdsProviders;

	public NativeInterstitialsAdsService(PublishingSDKAppInfo appInfo,
			boolean[] testMode, ConfigurationFetcherHelper configurationFetcherHelper,
			String providerConfig, String className, String locationID,
			LocationInternalDelegate delegate) {
		super(appInfo, testMode, configurationFetcherHelper, providerConfig, locationID, delegate);

		// Runs after super(...) returns, so the inherited mAppInfo read inside createAdsProvider
		// has already been through the superclass constructor.
		createAdsProvider(className, providerConfig);
	}

	// Instantiates the provider class by name via reflection; on any failure the provider stays unset.
	private void createAdsProvider(String className, String providerConfig) {
		Class<?> clazz = null;

		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", ClassNotFoundException: " + e.getMessage());
			return;
		}

		Constructor<?> constructor = null;
		try {
			// The named class must declare a constructor taking exactly (Activity, String,
			// LocationInternalDelegate); any other signature ends construction here with
			// NoSuchMethodException.
			constructor = clazz.getDeclaredConstructor(Activity.class, String.class,
					LocationInternalDelegate.class);
			// Allows a constructor that is not public to be invoked by newInstance below.
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", NoSuchMethodException: " + e.getMessage());
			return;
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", SecurityException: " + e.getMessage());
			return;
		}

		Object constructorReturnedObject = null;
		try {
			// Passing this as the delegate routes the provider's callbacks into the on... methods
			// below; an exception thrown inside the provider's constructor arrives wrapped as
			// InvocationTargetException.
			constructorReturnedObject = constructor.newInstance(mAppInfo.getActivity(),
					providerConfig, this);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", IllegalArgumentException: " + e.getMessage());
			return;
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InvocationTargetException: " + e.getMessage());
			return;
		} catch (InstantiationException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			return;
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName()
					+ ", InstantiationException: " + e.getMessage());
			return;
		}

		mInterstitialsAdsProviders = (InterstitialsAdsProviders) constructorReturnedObject;
	}

	@Override
	public boolean cacheAd() {
		// Short-circuits to false when no provider was built; otherwise returns the provider's own
		// cacheAd result.
		return mInterstitialsAdsProviders != null && mInterstitialsAdsProviders.cacheAd();
	}

	@Override
	public void onClosed(String locationID, Object obj) {
		// A null obj is forwarded as null, while any non-null obj is replaced by this service, so
		// the delegate never receives the provider's object.
		mDelegate.onClosed(locationID, obj == null ? null : this);
	}

	@Override
	public void onLocationFailed(String locationID, PublishingSDKErrors error, Object obj) {
		// A failed load clears the cached flag, just as a shown ad does below.
		mCached = false;
		mDelegate.onLocationFailed(locationID, error, this);
	}

	@Override
	public void onLocationLoaded(String locationID, Object obj) {
		// Marks an ad as ready, then forwards with this service rather than the provider's obj.
		mCached = true;
		mDelegate.onLocationLoaded(locationID, this);
	}

	@Override
	public void onShown(String locationID, Object obj) {
		mCached = false;
		mDelegate.onShown(locationID, this);
	}

	@Override
	public void show() {
		mInterstitialsAdsProviders.show();
	}

	@Override
	public void stopAds() {
		// stopAds is a no-op when the provider could not be created.
		if (mInterstitialsAdsProviders != null) {
			mInterstitialsAdsProviders.stopAds();
		}
	}
}
