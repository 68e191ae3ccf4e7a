package com.applovin.a;

/** Stand-in for AppLovin's ad (obfuscated name com.applovin.a.a_2): one ad, as the ad service delivers it. */
public class a_2 {
    a_2() {
    }
}
