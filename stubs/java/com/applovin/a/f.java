package com.applovin.a;

/** Stand-in for AppLovin's ad size (obfuscated name com.applovin.a.f): a banner, c interstitial. */
public final class f {
    public static final f a = new f("BANNER");
    public static final f c = new f("INTERSTITIAL");

    private final String mLabel;

    private f(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
