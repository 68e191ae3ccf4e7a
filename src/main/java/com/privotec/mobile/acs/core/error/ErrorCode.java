package com.privotec.mobile.acs.core.error;

import android.util.Log;

public class ErrorCode {

    /** Trace lines of the app services. */
    public static class Trace {
        private static final String TAG = "ACS";

        public static void print(String message) {
            Log.d(TAG, message);
        }
    }
}
