/*
 * Another dialog cancel listener that ends the payment through callBackClientCancel on its
 * WelcomeActivity when the dialog is cancelled.
 */
package com.baidu.android.pay.ui;

import android.content.DialogInterface;

class WelcomeDialogCancelListener implements DialogInterface.OnCancelListener {
	final WelcomeActivity activity;
	WelcomeDialogCancelListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.callBackClientCancel();
	}
}
