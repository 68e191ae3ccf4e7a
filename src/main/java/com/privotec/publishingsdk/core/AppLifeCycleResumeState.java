/*
 * How long the app was paused, as AppLifeCycleMgr classifies each resume.
 */
package com.privotec.publishingsdk.core;

public enum AppLifeCycleResumeState {
    ALCRS_RESTART_APP, ALCRS_NEW_SESSION, ALCRS_RESUME
}
