/*
 * Startup signals from AppLifeCycleMgr: configuration ready first, then SDK ready.
 */
package com.privotec.publishingsdk.core;

public interface StartupDelegate {
    public abstract void onConfigurationReady();
    public abstract void onPSDKReady();
}
