package com.applovin.a;

/**
 * Stand-in for AppLovin's ad (obfuscated name com.applovin.a.a_2): one ad of one size, as the ad
 * service delivers it.
 */
public class a_2 {
    private static int sNextId = 1;

    private final f mSize;
    private final int mId;

    a_2(f size) {
        mSize = size;
        synchronized (a_2.class) {
            mId = sNextId++;
        }
    }

    @Override
    public String toString() {
        return "AppLovinAd#" + mId + " " + mSize;
    }
}
