package com.google.ads.mediation;

/** Stand-in for AdMob's (Google Mobile Ads 6) mediation request, handed to custom events as it is. */
public class MediationAdRequest {
}
