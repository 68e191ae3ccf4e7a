/*
 * Keeps the game's main activity, given through setMainActivity, as its only state.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;

@Singleton
public class AudioManagerService {

    private Activity mMainActivity;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }
}
