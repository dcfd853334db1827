package com.baidu.android.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the pay flow's statistics events (names in StatServiceEvent) in the log: single events
 * with an optional label, timed events (start to end, with the time between) and the pages shown.
 */
public final class PayStatisticsUtil {

    private static final String TAG = "PayStat";

    /**
     * Start times of running timed events, keyed "event/label". Every access holds this map's
     * lock.
     */
    private static final Map<String, Long> started = new HashMap<String, Long>();

    private PayStatisticsUtil() {
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, "");
    }

    public static void onEvent(Context context, String event, String label) {
        LogUtil.d(TAG, "event " + event + " [" + label + "]");
    }

    public static void onEventStart(Context context, String event) {
        onEventStart(context, event, "");
    }

    public static void onEventStart(Context context, String event, String label) {
        synchronized (started) {
            // A second start of the same event and label replaces the first time. elapsedRealtime
            // keeps counting through sleep and clock changes.
            started.put(event + "/" + label, SystemClock.elapsedRealtime());
        }
    }

    public static void onEventEnd(Context context, String event) {
        onEventEnd(context, event, "");
    }

    /** Logs the time since the matching start; an end without a start is dropped. */
    public static void onEventEnd(Context context, String event, String label) {
        Long start;
        synchronized (started) {
            // The start is removed, so it matches only one end.
            start = started.remove(event + "/" + label);
        }
        if (start != null) {
            // The logged time is the gap since the start, e.g. a start at 1000 and an end at 1250
            // log 250 ms.
            LogUtil.d(TAG, "event " + event + " [" + label + "] took "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onResume(Context context, String page) {
        LogUtil.d(TAG, "page " + page + " shown");
    }

    public static void onPause(Context context, String page) {
        LogUtil.d(TAG, "page " + page + " left");
    }

    /** The kind of network in use ("wifi", "mobile", ...), "none" without one. */
    public static String getNetName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // The type name is lower-cased with ROOT so the result does not depend on the device's
        // locale.
        return info.getTypeName().toLowerCase(java.util.Locale.ROOT);
    }
}
