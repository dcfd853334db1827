package com.fentenix.fastpay.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of one bank-card flow, so that the flow can close them all at its end without
 * touching the cashier's own screens.
 */
public final class ActivityManager {
	private static final ActivityManager instance = new ActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// A screen added twice is kept once, so it is finished once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** Finishes every screen added so far and forgets them. */
	public synchronized void finishAllActivity() {
		for (Activity each : activities) {
			// Screens already finishing are skipped.
			if (!each.isFinishing()) {
				each.finish();
			}
		}
		// The list is cleared so finished screens are not kept in memory.
		activities.clear();
	}
}
