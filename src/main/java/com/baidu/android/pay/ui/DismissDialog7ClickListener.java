/*
 * Dismisses the DIALOG_ERROR_EXIT dialog without any client callback, unlike
 * DismissDialog7CancelClickListener, which also reports a cancel.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class DismissDialog7ClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DismissDialog7ClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_ERROR_EXIT);
	}
}
