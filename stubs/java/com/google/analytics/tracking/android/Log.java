package com.google.analytics.tracking.android;

/** Stand-in for Google Analytics v3's logger: writes its message to Android's log. */
public class Log {
    public static void e(String message) {
        android.util.Log.e("GAV3", message);
    }
}
