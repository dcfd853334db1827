/*
 * Dismisses the DIALOG_TIP_CLOSE dialog through GlobalUtil.safeDismissDialog and has no other
 * effect on the activity or the client.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class DismissDialog12ClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DismissDialog12ClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_TIP_CLOSE);
	}
}
