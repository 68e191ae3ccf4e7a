package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

/** Stand-in for AdMob's (Google Mobile Ads 6) custom-event interstitial: what mediation calls on an adaptor. */
public interface CustomEventInterstitial {
    void destroy();

    void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
                               String serverParameter, MediationAdRequest request, Object customEventExtras);

    void showInterstitial();
}
