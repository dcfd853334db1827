/*
 * Forwards any click to the activity's onDialogConfim handler, whichever view was clicked.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DialogConfirmClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onDialogConfim();
	}
}
