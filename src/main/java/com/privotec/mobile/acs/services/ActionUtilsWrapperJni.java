package com.privotec.mobile.acs.services;

/** The game's action utilities (native): its vars and the purchase, camera and app shelf events. */
public class ActionUtilsWrapperJni {
    public native void setVar(String name, float value);
    public native float getVar(String name);
    public native void inAppPurchaseComplete();
    public native void inAppPurchaseRefund();
    public native void notifyCameraTookPicture();
    public native void onAppshelfStartAnimationEnded();
}
