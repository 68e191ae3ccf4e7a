/*
 * Keeps a reference to the game's main activity, given through setMainActivity.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;

import com.google.inject.Singleton;

@Singleton
public class AppLauncherService {

    private Activity mMainActivity;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }
}
