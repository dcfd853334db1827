package com.unionpay.mobile.android.widgets;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Counts an SMS button's 60 seconds down: each second it sends what 0 with the seconds left in
 * arg1 (59 to 1) to the button's handler, then what 1. It stops early once the button's handler
 * is dropped or replaced by a new countdown.
 */
final class CountdownThread extends Thread {
	static final int SECONDS = 60;

	private final SmsCodeButton button;

	CountdownThread(SmsCodeButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		// The handler at start marks this countdown; once button.handler is anything else, the
		// thread ends.
		final Handler own = button.handler;
		for (int left = SECONDS - 1; left >= 0; left--) {
			// Sleeps before each tick, so 59 arrives a second after start and what 1 after 60
			// seconds.
			SystemClock.sleep(1000);
			Handler handler = button.handler;
			if (handler == null || handler != own) {
				return;
			}
			if (left > 0) {
				handler.obtainMessage(0, left, 0).sendToTarget();
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}
}
