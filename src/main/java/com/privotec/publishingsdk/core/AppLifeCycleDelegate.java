/*
 * No-op lifecycle callbacks; subclasses override only those AppLifeCycleMgr should deliver to
 * them.
 */
package com.privotec.publishingsdk.core;

public abstract class AppLifeCycleDelegate {
    public void onResume(AppLifeCycleResumeState state) {
    }

    public void onPaused() {
    }

    public void appIsReady() {
    }
}
