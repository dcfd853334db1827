/*
 * Keeps the SDK's open activities in the static list listActivity, oldest first, and closes them
 * on demand. addActivity adds each activity only once and, on its first call, registers lifecycle
 * callbacks on the application that drop an activity from the list when it is destroyed.
 * finishAllActivity closes everything, while finishToPayHub closes from the newest back and stops
 * at the first hub it meets.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's open screens, oldest first, so a pay can close them together.
 */
public class ActivityManager {

    /** The cashier hubs SDKMain opens; finishToPayHub stops at the newest of them. */
    private static final List HUBS = Arrays.asList(
            "com.fentenix.ui.activity.normalpay.PayHubActivity",
            "com.fentenix.ui.activity.fentenix.FenteNixHubActivity",
            "com.fentenix.ui.activity.minipay.MiniPayHubActivity");

    private static ActivityManager instance;

    public static List listActivity = new ArrayList();

    /**
     * Set on the first addActivity, so the lifecycle callbacks are registered once per process.
     */
    private static boolean watching;

    private static void watchDestroyed(Activity activity) {
        if (watching) {
            return;
        }
        watching = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) {
                // removeAll with a singleton drops every occurrence of the destroyed activity.
                listActivity.removeAll(Collections.singleton(a));
            }
        });
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        watchDestroyed(activity);
        if (!listActivity.contains(activity)) {
            listActivity.add(activity);
        }
    }

    public void finishAllActivity() {
        // Works on a copy and empties the list first, so later removals by the destroyed callback
        // cannot disturb this loop.
        List open = new ArrayList(listActivity);
        listActivity.clear();
        for (Object each : open) {
            Activity activity = (Activity) each;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes the screens opened over the newest cashier hub; the hub stays.
     */
    public void finishToPayHub() {
        for (int i = listActivity.size() - 1; i >= 0; i--) {
            Activity activity = (Activity) listActivity.get(i);
            // Compares exact class names, so only those three classes stop the walk; without a hub
            // in the list every activity is closed and the list ends empty.
            if (HUBS.contains(activity.getClass().getName())) {
                return;
            }
            // Removing index i while walking down keeps the lower indexes valid.
            listActivity.remove(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
