package com.privotec.mobile.acs.services;

import android.app.Activity;

import com.google.inject.Singleton;

@Singleton
public class EmailComposerService {

    private Activity mMainActivity;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    private TakeScreenShotInterface mScreenShotInterface;

    public void setScreenShotInterface(TakeScreenShotInterface screenShotInterface) {
        mScreenShotInterface = screenShotInterface;
    }
}
