/*
 * Adapts InMobi interstitials to the AdMob custom-event mediation interface. requestInterstitialAd
 * initializes the InMobi SDK once per process and checks the platform level and SDK major version.
 * It then creates and loads an IMInterstitial whose lifecycle events are relayed to the mediation
 * listener. showInterstitial works on the interstitial stored by a request that passed those
 * checks, so such a request has to come first.
 */
package com.privotec.mobile.services.customadsadaptors.admob;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitialAdaptor implements CustomEventInterstitial {

	static final String TAG = InMobiInterstitialAdaptor.class.getSimpleName();

	/**
	 * Static, so InMobi.initialize runs only on the first request in the process, with that
	 * request's siteId; site ids from later requests never reach initialize.
	 */
	private static Boolean isAppInitialize = false;
	
	private IMInterstitial adInterstitial ;  

	  
	@Override
	public void destroy() {
		// Still null if no request has yet passed the checks below.
		if (adInterstitial != null){
			adInterstitial.destroy();
		}
	}

	@Override
	public void requestInterstitialAd(
			
		final CustomEventInterstitialListener listener,		
		Activity activity, 
		String label, 
		String siteId,
		MediationAdRequest request, 
		Object customEventExtras) {
		
		Log.d(TAG, "requestBannerAd site: " + siteId);
		
		if (!isAppInitialize){
			InMobi.initialize(activity, siteId);
			isAppInitialize = true;
		}

		
		// Below API level 7 (ECLAIR_MR1) the request fails at once through the listener, and no
		// interstitial is created.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
			Log.e(TAG, "Please Integrate with the SDK version greater than 7");
			listener.onFailedToReceiveAd();
		} else if (!InMobi.getVersion().substring(0, 1).equals("4")) {
			Log.e(TAG, "Please integrate with new sdk" + InMobi.getVersion());
			listener.onFailedToReceiveAd();
		} else {
			// Each successful request replaces the stored interstitial, so showInterstitial and
			// destroy act on the newest one.
			adInterstitial = new IMInterstitial(activity, siteId);
			HashMap<String, String> params = new HashMap<String, String>();
			// The tp params identify the mediation integration.
			params.put("tp", "c_admob_ce");
			params.put("tp-ver", "0.0.0");
			adInterstitial.setRequestParams(params);

			// Forward the ad lifecycle events to the mediation listener.
			adInterstitial
					.setIMInterstitialListener(new IMInterstitialListener() {
						@Override
						public void onDismissInterstitialScreen(IMInterstitial interstitial) {
							Log.d(TAG, "onDismissInterstitialScreen");
							listener.onDismissScreen();
						}

						@Override
						public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode error) {
							Log.d(TAG, "onInterstitialFailed");
							listener.onFailedToReceiveAd();
						}

						@Override
						public void onInterstitialInteraction(	IMInterstitial interstitial, Map<String, String> params) {
							// Interactions are only logged; the mediation listener has no matching
							// call for them.
							Log.d(TAG, "onInterstitialInteraction");
						}

						@Override
						public void onInterstitialLoaded(IMInterstitial interstitial) {
							Log.d(TAG, "onInterstitialLoaded");
							listener.onReceivedAd();
						}

						@Override
						public void onLeaveApplication(IMInterstitial interstitial) {
							Log.d(TAG, "onLeaveApplication");
							listener.onLeaveApplication();
						}

						@Override
						public void onShowInterstitialScreen(IMInterstitial interstitial) {
							Log.d(TAG, "onShowInterstitialScreen");
							listener.onPresentScreen();
						}
					});
			
			Log.d(TAG, "requestInterstitialAd loadInterstitial");
			adInterstitial.loadInterstitial();
		}

	}

	@Override
	public void showInterstitial() {
		Log.d(TAG, "showInterstitial state: " + adInterstitial.getState());
		// Shows the ad only in the READY state; in any other state the call just logs that state.
		if (adInterstitial.getState() == IMInterstitial.State.READY){
			adInterstitial.show();
		}else{
			Log.e(TAG, "showInterstitial ad not ready state: " + adInterstitial.getState());
		}
	}

}
