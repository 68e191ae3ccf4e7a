package com.applovin.a;

/** Stand-in for AppLovin's ad load listener (obfuscated name com.applovin.a.d). */
public interface d {
    void adReceived(a_2 ad);

    void failedToReceiveAd(int errorCode);
}
