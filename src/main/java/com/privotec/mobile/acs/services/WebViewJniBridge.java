package com.privotec.mobile.acs.services;

/** The game's side (native) of the in-game web view: the links it handles and its design resolution. */
public class WebViewJniBridge {
    public native boolean shouldOverrideUrlLoading(String scheme, String[] paramNames, String[] paramValues);
    public native void onWebViewClosed(String soundFile, boolean playSound);
    public native float getDesignResolutionWidth();
    public native float getDesignResolutionHeight();
}
