package com.applovin.a;

/** Stand-in for AppLovin's ad display listener (obfuscated name com.applovin.a.c). */
public interface c {
    void adDisplayed(a_2 ad);

    void adHidden(a_2 ad);
}
