/*
 * Key handler for the pay dialog. Back dismisses it, closes any progress spinner and cancels the
 * payment. Search and Menu are consumed, and all other keys pass through.
 */
package com.fentenix.sms.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fentenix.sms.pay.PayStrategy;

final class PayCancelKeyListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null) {
				dialog.dismiss();
			}

			UI.closeProgressDialog();
			PayStrategy.getInstance().payCancel();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_MENU) {

			return true;
		} else {
			return false;
		}
	}

}
