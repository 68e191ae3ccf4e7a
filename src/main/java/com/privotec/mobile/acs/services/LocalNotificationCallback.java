package com.privotec.mobile.acs.services;

/** Tells the game (native) that the user opened the game from one of its local notifications. */
public class LocalNotificationCallback {
    public native void notificationTapped(String id, String message, String params, int notificationTime);
}
