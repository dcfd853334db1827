/*
 * Dismisses the DIALOG_LOGOUT dialog through GlobalUtil.safeDismissDialog and does nothing more;
 * DismissDialog9ClickListener has the same body.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class DismissDialog9OnlyClickListener implements View.OnClickListener {

	final BaseActivity activity;

	DismissDialog9OnlyClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_LOGOUT);
	}
}
