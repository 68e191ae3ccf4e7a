/*
 * Stores the game's main activity and the class used to receive local notifications, each through
 * its own setter.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;

import com.google.inject.Singleton;

@Singleton
public class LocalNotificationService {

    private Activity mMainActivity;
    /**
     * A wildcard Class, so any class is accepted; nothing checks that it is a broadcast receiver.
     */
    private Class<?> mReceiverClass;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setLocalNotificationReceiverClass(Class<?> receiverClass) {
        mReceiverClass = receiverClass;
    }
}
