package com.google.ads;

/** Stand-in for AdMob's (Google Mobile Ads 6) ad listener: what an AdView tells about its request. */
public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
