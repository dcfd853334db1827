/*
 * Static helpers that send named analytics events with their parameter maps to
 * StatManager.traceEvent, labelling each event with an id built from the time the current session
 * started.
 */
package com.fentenix.utils;

import com.fentenix.stats.trace.StatManager;

import java.util.Map;

public final class AnalyticsSession {

    private static String sessionId;
    private static int eventCount = 0;

    public static void startSession()
    {
        // The session id is the current time in milliseconds as a decimal string; each later call
        // replaces it for all events that follow.
        sessionId = System.currentTimeMillis() + "";
    }
    public static void trackEvent(String eventName, Map parameters)
    {
        String eventId = sessionId + "_0_27_1";
        StatManager.traceEvent(eventName, eventId, parameters);

    }

    public static void startPaySession()
    {
        startSession();
    }

    public static void logEvent(String eventName, Map parameters)
    {
        trackEvent(eventName, parameters);
    }

    public static void onEvent(String eventName, Map parameters)
    {
        trackEvent(eventName, parameters);
    }

    public static void resetSession()
    {
        sessionId = "";
        eventCount = 0;
    }
}
