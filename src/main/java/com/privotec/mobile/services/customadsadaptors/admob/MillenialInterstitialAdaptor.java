/*
 * Adapts a Millennial Media interstitial to the AdMob custom-event mediation interface.
 * requestInterstitialAd creates the interstitial object for the activity, passes it the siteId,
 * and registers a callback whose overlay and request events are relayed to the mediation listener.
 * showInterstitial works on the object stored by the last request.
 */
package com.privotec.mobile.services.customadsadaptors.admob;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.millennialmedia.android.bf;
import com.millennialmedia.android.bs;
import com.millennialmedia.android.bt;
import com.millennialmedia.android.cd;
import com.millennialmedia.android.cv;

public class MillenialInterstitialAdaptor implements CustomEventInterstitial {
	private bt interstitial ;
	
	static final String TAG = MillenialInterstitialAdaptor.class.getSimpleName();

	@Override
	public void destroy() {
		Log.d(TAG, "destroy");
		// Only clears the reference, so a later showInterstitial needs a new request first.
		interstitial = null;
	}

	@Override
	public void requestInterstitialAd(
			final CustomEventInterstitialListener listener,
			Activity activity, String label, String siteId,
			MediationAdRequest request, Object customEventExtras) {
		Log.d(TAG, "requestInterstitialAd site: " + siteId);
		// Every request replaces the stored object, so showInterstitial acts on the newest one.
		interstitial = new bt(activity);
		interstitial.a(new cd());
		interstitial.a(siteId);
		interstitial.a();
		interstitial.a(new cv() {
			@Override
			public void MMAdOverlayClosed(bf ad) {
				Log.d(TAG, "MMAdOverlayClosed");
				listener.onDismissScreen();
			}

			@Override
			public void MMAdOverlayLaunched(bf ad) {
				Log.d(TAG, "MMAdOverlayLaunched");
				listener.onPresentScreen();
			}

			@Override
			public void MMAdRequestIsCaching(bf ad) {
				// Caching and single-tap events are only logged and are not passed to the
				// listener.
				Log.d(TAG, "MMAdRequestIsCaching");
			}

			@Override
			public void onSingleTap(bf ad) {
				Log.d(TAG, "onSingleTap");
			}

			@Override
			public void requestCompleted(bf ad) {
				Log.d(TAG, "requestCompleted");
				listener.onReceivedAd();
			}

			@Override
			public void requestFailed(bf ad, bs error) {
				Log.d(TAG, "requestFailed");
				listener.onFailedToReceiveAd();
			}
		});
	}

	@Override
	public void showInterstitial() {
		Log.d(TAG, "showInterstitial");
		interstitial.c();

	}

}
