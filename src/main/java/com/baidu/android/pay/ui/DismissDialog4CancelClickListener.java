/*
 * Dismisses the DIALOG_EXIT_CLIENT dialog and then reports a cancel to the client. Dismissing
 * first means the dialog is gone before the cancel callback runs.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class DismissDialog4CancelClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DismissDialog4CancelClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_EXIT_CLIENT);
		activity.callBackClientCancel();
	}
}
