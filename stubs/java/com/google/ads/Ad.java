package com.google.ads;

/** Stand-in for AdMob's (Google Mobile Ads 6) ad, as its listener receives it. */
public interface Ad {
}
