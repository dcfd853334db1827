/*
 * Only dismisses the no-network dialog through GlobalUtil.safeDismissDialog. It neither opens the
 * settings screen nor notifies the client.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class DismissDialog11ClickListener implements View.OnClickListener {
	final BaseActivity activity;

	DismissDialog11ClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_NO_NETWORK);
	}
}
