package com.millennialmedia.android;

/** Stand-in for Millennial Media's request listener (obfuscated name cv). */
public interface cv {
    void MMAdOverlayClosed(bf ad);

    void MMAdOverlayLaunched(bf ad);

    void MMAdRequestIsCaching(bf ad);

    void onSingleTap(bf ad);

    void requestCompleted(bf ad);

    void requestFailed(bf ad, bs error);
}
