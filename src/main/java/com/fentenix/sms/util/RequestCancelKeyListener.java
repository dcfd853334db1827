/*
 * Key handler for the progress spinner: Back, Search or Menu asks the RequestManager to cancel the
 * pending pay request.
 */
package com.fentenix.sms.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fentenix.sms.net.RequestManager;

final class RequestCancelKeyListener implements DialogInterface.OnKeyListener {

	private final RequestManager manager;

	RequestCancelKeyListener(RequestManager manager) {
		this.manager = manager;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
			this.manager.cancelPay();
		}
		// Every key is reported as unhandled, even after cancelPay, so the dialog's default key
		// handling still runs.
		return false;
	}

}
