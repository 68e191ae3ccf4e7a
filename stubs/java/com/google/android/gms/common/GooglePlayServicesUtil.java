package com.google.android.gms.common;

/** Stand-in for Google Play services' GooglePlayServicesUtil: the name of a connection error code. */
public class GooglePlayServicesUtil {
    public static String getErrorString(int errorCode) {
        switch (errorCode) {
        case ConnectionResult.SERVICE_MISSING:
            return "SERVICE_MISSING";
        case ConnectionResult.SIGN_IN_REQUIRED:
            return "SIGN_IN_REQUIRED";
        default:
            return "UNKNOWN_ERROR_CODE";
        }
    }
}
