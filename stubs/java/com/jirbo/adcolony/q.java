package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AdColony's SDK entry (AdColony, shipped obfuscated as q): configure with an app and a zone,
 * the zone's status, its listeners, pause and resume. Each zone loads one ad at a time; the ad arrives on
 * the main thread (a posted Runnable), makes the zone "active" and is told to the availability listeners.
 */
public class q {
    static final Map<String, String> sZoneStatus = new ConcurrentHashMap<String, String>();
    static final List<af> sAvailabilityListeners = new CopyOnWriteArrayList<af>();
    static final List<t> sV4VCListeners = new CopyOnWriteArrayList<t>();

    /** configure(activity, client options, app id, zone id): starts afresh and loads the zone's first ad. */
    public static void a(Activity activity, String clientOptions, String appId, String zoneId) {
        sZoneStatus.clear();
        sAvailabilityListeners.clear();
        sV4VCListeners.clear();
        load(zoneId);
    }

    /** addAdAvailabilityListener */
    public static void a(af listener) {
        sAvailabilityListeners.add(listener);
    }

    /** addV4VCListener */
    public static void a(t listener) {
        sV4VCListeners.add(listener);
    }

    /** resume */
    public static void a(Activity activity) {
        // the stand-in plays nothing on the activity
    }

    /** pause */
    public static void c() {
        // nothing plays while the app is paused: ads play only when shown
    }

    /** statusForZone: "active" once an ad is loaded, "loading" while one is on its way, else "unknown". */
    public static String c(String zoneId) {
        String status = sZoneStatus.get(zoneId);
        return status == null ? "unknown" : status;
    }

    static void load(final String zoneId) {
        sZoneStatus.put(zoneId, "loading");
        post(() -> {
            sZoneStatus.put(zoneId, "active");
            tellAvailability(true, zoneId);
        });
    }

    static void tellAvailability(boolean available, String zoneId) {
        for (af listener : sAvailabilityListeners) {
            listener.onAdColonyAdAvailabilityChange(available, zoneId);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
