/*
 * Fans the activity lifecycle out to registered AppLifeCycleDelegates and drives startup to its
 * two readiness signals. onPaused records the time. onResume turns the pause length into a resume
 * state, passes it to every delegate and, when allowed, calls appIsReady. appIsReady fires
 * StartupDelegate.onConfigurationReady once, forwards appIsReady to the delegates on every call,
 * and goes straight to onSplashScreenDone when there is no splash; onSplashScreenDone fires
 * onPSDKReady once.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.Splash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifeCycleMgr {
    private static final String TAG = AppLifeCycleMgr.class.getSimpleName();

    private final StartupDelegate mStartupDelegate;
    private final List<AppLifeCycleDelegate> mDelegates = new CopyOnWriteArrayList<AppLifeCycleDelegate>();
    private Splash mSplash;
    /**
     * Pause thresholds in whole seconds; they stay 0 until setConfigParams is called.
     */
    private long mSessionSeconds;
    private long mRestartSeconds;
    /**
     * Elapsed-realtime milliseconds of the last pause, or -1 before the first one.
     */
    private long mPausedAt = -1;
    private boolean mAppIsReady = false;
    private boolean mPSDKReady = false;

    public AppLifeCycleMgr(StartupDelegate delegate, Activity activity) {
        mStartupDelegate = delegate;
    }

    public void register(AppLifeCycleDelegate delegate) {
        mDelegates.add(delegate);
    }

    public void setConfigParams(long sessionSeconds, long restartSeconds) {
        mSessionSeconds = sessionSeconds;
        mRestartSeconds = restartSeconds;
    }

    public void setSplash(Splash splash) {
        mSplash = splash;
    }

    public void onResume() {
        AppLifeCycleResumeState state = AppLifeCycleResumeState.ALCRS_RESTART_APP;
        // The first resume is always a restart. With session 30 and restart 600, a 5 s pause gives
        // RESUME, 45 s gives NEW_SESSION and 700 s gives RESTART. With neither threshold set, any
        // pause of a whole second or more is a restart, because 1999 ms truncates to 1.
        if (mPausedAt >= 0) {
            long pausedSeconds = (SystemClock.elapsedRealtime() - mPausedAt) / 1000;
            if (pausedSeconds > mRestartSeconds) {
                state = AppLifeCycleResumeState.ALCRS_RESTART_APP;
            } else if (pausedSeconds > mSessionSeconds) {
                state = AppLifeCycleResumeState.ALCRS_NEW_SESSION;
            } else {
                state = AppLifeCycleResumeState.ALCRS_RESUME;
            }
        }
        Log.d(TAG, "onResume: " + state);

        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onResume(state);
        }

        // without a configuration fetcher the app is ready at once, otherwise its first fetch tells
        if (mAppIsReady || !hasConfigurationFetcher()) {
            appIsReady();
        }
    }

    public void onPaused() {
        mPausedAt = SystemClock.elapsedRealtime();
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onPaused();
        }
    }

    public void onStop() {
    }

    /**
     * The delegates are cleared first, so no later lifecycle call reaches them.
     */
    public void onDestroy() {
        mDelegates.clear();
        if (ServiceManager.mServiceManager != null) {
            ServiceManager.mServiceManager.onDestroy();
        }
    }

    /**
     * Once ready, every later onResume calls this again, so delegates get appIsReady on each
     * resume while the startup callback stays single.
     */
    public void appIsReady() {
        if (!mAppIsReady) {
            mAppIsReady = true;
            mStartupDelegate.onConfigurationReady();
        }
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.appIsReady();
        }
        if (mSplash == null) {
            onSplashScreenDone();
        }
    }

    public void onSplashScreenTimerDone() {
        Log.d(TAG, "onSplashScreenTimerDone");
    }

    /**
     * Guarded so onPSDKReady fires once even though appIsReady can reach here on every resume.
     */
    public void onSplashScreenDone() {
        if (!mPSDKReady) {
            mPSDKReady = true;
            mStartupDelegate.onPSDKReady();
        }
    }

    /**
     * Any registered delegate implementing ConfigurationFetcher counts, ConfigurationFetcherImpl
     * among them.
     */
    private boolean hasConfigurationFetcher() {
        for (AppLifeCycleDelegate delegate : mDelegates) {
            if (delegate instanceof ConfigurationFetcher) {
                return true;
            }
        }
        return false;
    }
}
