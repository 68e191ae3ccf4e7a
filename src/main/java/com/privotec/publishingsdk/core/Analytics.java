/*
 * Event logging contract: plain and timed events, with timed events ended by endLogEvent, error
 * reports naming a method, and timed events scoped to a scene.
 */
package com.privotec.publishingsdk.core;

import java.util.Map;

public interface Analytics {
    public abstract void logEvent(String eventId, Map<String, String> data);
    public abstract void logEvent(String eventId, Map<String, String> data, boolean timed);
    public abstract void endLogEvent(String eventId, Map<String, String> data);
    public abstract void logError(String err, String method);
    public abstract void startSceneTimedEvent(String eventId, Map<String, String> data);
    public abstract void endSceneTimedEvent(String eventId, Map<String, String> data);
}
