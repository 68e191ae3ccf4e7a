/*
 * Adapts StartApp interstitials into AdMob mediation as a custom event interstitial.
 * requestInterstitialAd initializes the StartApp SDK from the server parameter, then creates and
 * loads a StartAppAd and reports load success or failure through the stored listener.
 * showInterstitial later shows that same ad and forwards display and hide events as present and
 * dismiss screen. It relies on an earlier request having set mStartAppAd and mListener.
 */
package com.privotec.publishingsdk.admob;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class StartAppInterstitialAdaptor implements CustomEventInterstitial {

	static final String TAG = StartAppInterstitialAdaptor.class.getSimpleName();
	
	private StartAppAd mStartAppAd;
	/**
	 * Kept as a field so the load and show callbacks, which run after requestInterstitialAd
	 * returns, can still reach the listener.
	 */
	CustomEventInterstitialListener mListener;
	
	@Override
	public void destroy() {
		mStartAppAd = null;
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtras) {
		// serverParameter is "<developer id>;<app id>"
		if(null!=serverParameter && !serverParameter.isEmpty())
		{
			String[] idArray = serverParameter.split(";");
			if (2 == idArray.length && idArray[0].length() > 0 && idArray[1].length() > 0)
			{
				// The second part of the "<developer id>;<app id>" string is passed before the
				// first; without two non-empty parts, initialization is skipped but loading still
				// goes ahead.
				StartAppSDK.init(activity, idArray[1], idArray[0], false);
			}

			mListener = listener;
			
			mStartAppAd = new StartAppAd(activity);
			mStartAppAd.loadAd(new AdEventListener() {
				
				@Override
				public void onReceiveAd(Ad ad) {
					Log.v(TAG, "interstitial complete ad");
					mListener.onReceivedAd();
				}
				
				@Override
				public void onFailedToReceiveAd(Ad ad) {
					Log.v(TAG, "interstitial failed");
					mListener.onFailedToReceiveAd();
				}
			});
		}
		else
		{
			listener.onFailedToReceiveAd();
		}

	}

	@Override
	public void showInterstitial() {
		mStartAppAd.showAd(new AdDisplayListener() {
			
			@Override
			public void adHidden(Ad ad) {
				Log.v(TAG, "interstitial adHidden");
				mListener.onDismissScreen();
			}
			
			@Override
			public void adDisplayed(Ad ad) {
				Log.v(TAG, "interstitial adDisplayed");
				mListener.onPresentScreen();
			}
			
			@Override
			public void adClicked(Ad ad) {
				// Clicks are only logged; the mediation listener is not notified.
				Log.v(TAG, "interstitial adClicked");
			}
		});
		
	}

}
