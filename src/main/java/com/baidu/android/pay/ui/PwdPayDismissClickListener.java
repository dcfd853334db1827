/*
 * Click handler that only closes the account-locked dialog of a PwdPayActivity, with no other
 * state change.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class PwdPayDismissClickListener implements View.OnClickListener {
	final PwdPayActivity activity;
	PwdPayDismissClickListener(PwdPayActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// 关闭对话框
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_ACCOUNT_LOCKED);
	}
}
