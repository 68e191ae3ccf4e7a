/*
 * Builds a string map of parameter names to values and hands it to one private logEvent. The map
 * comes from one pair, three pairs or two parallel lists. logEvent looks up the publishing SDK's
 * ServiceManager on every call and passes the event name, the map and the timed flag to its
 * Analytics. When the SDK has not been started, the event is printed to standard output and
 * dropped, not queued. The constants are the event, parameter and value names callers pass in;
 * nothing in the class checks a name against them.
 */
package com.privotec.mobile.acs.services;

import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's analytics events, logged through the publishing SDK's Analytics (Flurry). */
@Singleton
public class AnalyticsService {

    public static final String FLURRY_EVENT_DEVICE_INFO = "DEVICE_INFO";
    public static final String FLURRY_EVENT_MUTE_ALERT = "MUTE_ALERT";
    public static final String FLURRY_EVENT_INAPP_PURCHASE_PREFIX = "INAPP_PURCHASE";
    public static final String FLURRY_EVENT_INAPP_CONSUMABLE_ITEM_PURCHASE_PREFIX = "INAPP_CONSUMABLE_ITEM_PURCHASE";
    public static final String FLURRY_EVENT_ON_PURCHASE = "ON_PURCHASE";
    public static final String FLURRY_EVENT_MULTIPLE_PURCHASE = "MULTIPLE_PURCHASE";
    public static final String FLURRY_EVENT_SCENE_DIALOG_PREFIX = "SCENE_DIALOG";
    public static final String FLURRY_EVENT_SCENE_DURATION = "SCENE_DURATION";

    /**
     * Parameter keys, then their fixed values below; logEvent sends whatever strings it receives.
     */
    public static final String FLURRY_PARAM_DEVICE_IDIOM = "DEVICE_IDIOM";
    public static final String FLURRY_PARAM_DEVICE_MODEL = "DEVICE_MODEL";
    public static final String FLURRY_PARAM_DEVICE_SYSTEM_VERSION = "DEVICE_SYSTEM_VERSION";
    public static final String FLURRY_PARAM_MUTE_ALERT_BUTTON = "MUTE_ALERT_BUTTON";
    public static final String FLURRY_PARAM_NUM_SESSION_ACTIVATION = "NUM_SESSION_ACTIVATION";
    public static final String FLURRY_PARAM_SESSION_DURATION = "SESSION_DURATION";
    public static final String FLURRY_PARAM_GAME_DURATION = "GAME_DURATION";
    public static final String FLURRY_PARAM_LOCAL_TIME = "LOCAL_TIME";
    public static final String FLURRY_PARAM_TIME_DIFF_PURCHASES = "TIME_DIFF_PURCHASES";
    public static final String FLURRY_PARAM_CONSUMABLE_COUNT = "CONSUMABLE_COUNT";
    public static final String FLURRY_PARAM_CONSUMABLE_GAME_TIME_BETWEEN_PURCHASES = "CONSUMABLE_GAME_TIME_BETWEEN_PURCHASES";

    public static final String FLURRY_VALUE_DEVICE_IDIOM_PHONE = "PHONE";
    public static final String FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET = "MINI_TABLET";
    public static final String FLURRY_VALUE_DEVICE_IDIOM_TABLET = "TABLET";
    public static final String FLURRY_VALUE_MUTE_ALERT_BUTTON_OK = "OK";
    public static final String FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN = "DONT_SHOW_AGAIN";

    public void logEventWithParam(String event, String param, String value, boolean timed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param, value);
        logEvent(event, params, timed);
    }

    /**
     * If two of the names are equal, the later value overwrites the earlier one, so the event
     * carries fewer than three parameters.
     */
    public void logEventWithParam3(String event, String param1, String value1, String param2, String value2, String param3, String value3, boolean timed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param1, value1);
        params.put(param2, value2);
        params.put(param3, value3);
        logEvent(event, params, timed);
    }

    /**
     * Pairs params[i] with values[i]. The loop follows params, so values must be at least as long
     * or get throws IndexOutOfBoundsException, and any extra values are ignored. A repeated name
     * keeps its last value. Two empty lists log the event with no parameters.
     */
    public void logEventWithParamsDict(String event, List<String> params, List<String> values, boolean timed) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < params.size(); i++) {
            map.put(params.get(i), values.get(i));
        }
        logEvent(event, map, timed);
    }

    private void logEvent(String event, Map<String, String> params, boolean timed) {
        // Fetched on each call rather than cached, so an event logged before the SDK starts is
        // lost even if the SDK starts moments later.
        ServiceManager serviceManager = ServiceManager.instance();
        if (serviceManager == null) {
            System.out.println("AnalyticsService - the publishing SDK is not started, event not logged: " + event);
            return;
        }
        Analytics analytics = serviceManager.getAnalytics();
        analytics.logEvent(event, params, timed);
    }
}
