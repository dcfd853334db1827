/*
 * start registers the one receiver and stop unregisters it; the registered flag makes a repeat of
 * either call do nothing, and startWatch and stopWatch are aliases for them. The "reason" extra of
 * each broadcast goes to the callback and to the listener, whichever are set, and any other reason
 * is ignored.
 */
package com.fentenix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a screen when the user presses the home key (reason "homekey") or long-presses it for the
 * recent apps (reason "recentapps"); the system announces both with ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class HomeKeyMonitor {
	/**
	 * LifecycleCallback and OnHomePressedListener declare the same two methods; both can be set at
	 * once, and each gets every event.
	 */
	public interface LifecycleCallback {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private LifecycleCallback callback;
	private OnHomePressedListener listener;
	private boolean registered = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason)) {
				if (callback != null)
					callback.onHomePressed();
				if (listener != null)
					listener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				if (callback != null)
					callback.onHomeLongPressed();
				if (listener != null)
					listener.onHomeLongPressed();
			}
		}
	};

	public HomeKeyMonitor(Context context) {
		this.context = context;
	}

	public void setCallback(LifecycleCallback callback) {
		this.callback = callback;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs a matching stop on the same Context before that Context is destroyed, or Android
	 * reports a leaked receiver.
	 */
	public void start() {
		if (!registered) {
			context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			registered = true;
		}
	}

	public void stop() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	public void startWatch() {
		start();
	}

	public void stopWatch() {
		stop();
	}
}
