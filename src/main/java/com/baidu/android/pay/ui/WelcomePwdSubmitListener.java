/*
 * Password-check callback that passes a verified password to WelcomeActivity.onPwdChecked. When
 * the check fails, it cancels the payment through callBackClientCancel.
 */
package com.baidu.android.pay.ui;

import com.baidu.android.pay.util.PasswordUtil;

class WelcomePwdSubmitListener implements PasswordUtil.PwdListener {
	final WelcomeActivity activity;
	WelcomePwdSubmitListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onSucceed(String password) {
        activity.onPwdChecked(password);
	}
	
	@Override
	public void onFail() {
        activity.callBackClientCancel();
	}
}
