package com.google.ads.mediation.customevent;

import android.view.View;

/** Stand-in for AdMob's (Google Mobile Ads 6) custom-event banner listener: what an adaptor tells mediation. */
public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();
}
