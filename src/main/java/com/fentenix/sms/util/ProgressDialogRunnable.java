/*
 * Runnable that carries an activity, a message and a RequestManager, so UI.showProgress can post
 * UI.showProgressDialog to the activity's UI thread.
 */
package com.fentenix.sms.util;

import android.app.Activity;

import com.fentenix.sms.net.RequestManager;

final class ProgressDialogRunnable implements Runnable {

	private final Activity activity;
	private final String message;
	private final RequestManager manager;

	ProgressDialogRunnable(Activity activity, String message, RequestManager manager) {
		this.activity = activity;
		this.message = message;
		this.manager = manager;
	}

	@Override
	public final void run() {
		UI.showProgressDialog(this.activity, this.message, this.manager);
	}

}
