/*
 * Forwards any click to the activity's onDialogCancel handler, whichever view was clicked.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DialogCancelClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onDialogCancel();
	}
}
