package com.google.ads;

/** Stand-in for AdMob's (Google Mobile Ads 6) ad request, handed to AdView.loadAd as it is. */
public class AdRequest {
}
