package com.privotec.mobile.services;

/** Tells the game (native) what became of the publishing SDK's banner. */
public class PSDKBannersServiceDelegateJni {
    public native void onBannerShown();
    public native void onBannerHidden();
    public native void onBannerFailed();
    public native void onBannerConfigurationUpdate();
}
