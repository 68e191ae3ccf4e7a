package com.applovin.a;

/** Stand-in for AppLovin's ad size (obfuscated name com.applovin.a.f): a banner, c interstitial. */
public final class f {
    public static final f a = new f();
    public static final f c = new f();

    private f() {
    }
}
