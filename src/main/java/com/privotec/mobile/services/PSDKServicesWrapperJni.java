package com.privotec.mobile.services;

/** Tells the game (native) about the publishing SDK's app shelf and locations. */
public class PSDKServicesWrapperJni {
    public native void onAppShelfShown(String location);
    public native void onAppShelfClose(String location);
    public native void onLocationLoaded(String location);
    public native void onLocationFailed(String location);
}
