/*
 * Dismisses the DIALOG_ERROR_EXIT dialog and then calls callBackClientCancel, so closing this
 * error dialog also ends the flow with a cancel.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class DismissDialog7CancelClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DismissDialog7CancelClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_ERROR_EXIT);
		activity.callBackClientCancel();
	}
}
