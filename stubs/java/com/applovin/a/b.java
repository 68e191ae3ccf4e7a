package com.applovin.a;

/** Stand-in for AppLovin's ad click listener (obfuscated name com.applovin.a.b). */
public interface b {
    void adClicked(a_2 ad);
}
