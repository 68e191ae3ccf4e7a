/*
 * Sends analytics to Flurry. The class registers with the AppLifeCycleMgr, so each resume starts a
 * Flurry session for the app's activity and each pause ends it. The Analytics calls map onto
 * FlurryAgent's event, timed-event and error calls.
 */
package com.privotec.publishingsdk.analytics;

import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

import java.util.Map;

public class AnalyticsImpl extends AppLifeCycleDelegate implements Analytics {
    private static final String TAG = AnalyticsImpl.class.getSimpleName();

    private final PublishingSDKAppInfo mAppInfo;
    private final String mFlurryKey;

    AnalyticsImpl(PublishingSDKAppInfo appInfo, String flurryKey, String enableCrashReports, AppLifeCycleMgr alcm) {
        mAppInfo = appInfo;
        mFlurryKey = flurryKey;
        // Crash capture is on only when enableCrashReports is "yes" in any case; null or any other
        // text turns it off.
        FlurryAgent.setCaptureUncaughtExceptions("yes".equalsIgnoreCase(enableCrashReports));
        alcm.register(this);
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        FlurryAgent.onStartSession(mAppInfo.getActivity(), mFlurryKey);
    }

    @Override
    public void onPaused() {
        FlurryAgent.onEndSession(mAppInfo.getActivity());
    }

    @Override
    public void logEvent(String eventId, Map<String, String> data) {
        logEvent(eventId, data, false);
    }

    @Override
    public void logEvent(String eventId, Map<String, String> data, boolean timed) {
        FlurryAgent.logEvent(eventId, data, timed);
    }

    @Override
    public void endLogEvent(String eventId, Map<String, String> data) {
        FlurryAgent.endTimedEvent(eventId, data);
    }

    @Override
    public void logError(String err, String method) {
        // The class's simple name, "AnalyticsImpl", goes as the third argument, so every error
        // carries the same tag.
        FlurryAgent.onError(err, method, TAG);
    }

    @Override
    public void startSceneTimedEvent(String eventId, Map<String, String> data) {
        // Scene events are timed events: this starts one, and endSceneTimedEvent closes it with
        // FlurryAgent.endTimedEvent under the same id.
        logEvent(eventId, data, true);
    }

    @Override
    public void endSceneTimedEvent(String eventId, Map<String, String> data) {
        endLogEvent(eventId, data);
    }
}
