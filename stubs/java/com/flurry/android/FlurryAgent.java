package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Flurry Analytics' agent: only the calls the publishing SDK's AnalyticsImpl makes.
 * It sends nothing anywhere; it prints and keeps what it is given, with the timed events still open.
 */
public final class FlurryAgent {
    public static final List<String> sCalls = new CopyOnWriteArrayList<String>();
    public static final List<String> sOpenTimedEvents = new CopyOnWriteArrayList<String>();

    public static void setCaptureUncaughtExceptions(boolean capture) {
        record("setCaptureUncaughtExceptions " + capture);
    }

    public static void onStartSession(Context context, String apiKey) {
        record("onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        record("onEndSession");
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        record("logEvent " + eventId + " " + parameters + (timed ? " timed" : ""));
        if (timed) {
            sOpenTimedEvents.add(eventId);
        }
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        record("endTimedEvent " + eventId + " " + parameters);
        sOpenTimedEvents.remove(eventId);
    }

    public static void onError(String errorId, String message, String errorClass) {
        record("onError " + errorId + " " + message + " " + errorClass);
    }

    private static void record(String call) {
        System.out.println("FlurryAgent: " + call);
        sCalls.add(call);
    }
}
