package com.google.ads;

/** Stand-in for AdMob's (Google Mobile Ads 6) ad request and its error codes. */
public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NETWORK_ERROR
    }
}
