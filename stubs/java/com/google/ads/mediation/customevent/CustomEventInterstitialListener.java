package com.google.ads.mediation.customevent;

/** Stand-in for AdMob's (Google Mobile Ads 6) custom-event interstitial listener: what an adaptor tells mediation. */
public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
