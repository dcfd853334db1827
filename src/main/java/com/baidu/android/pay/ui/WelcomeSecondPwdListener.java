/*
 * Behaves exactly like WelcomePwdSubmitListener: success hands the password to onPwdChecked, and
 * failure calls callBackClientCancel.
 */
package com.baidu.android.pay.ui;

import com.baidu.android.pay.util.PasswordUtil;

class WelcomeSecondPwdListener implements PasswordUtil.PwdListener {
	final WelcomeActivity activity;
	WelcomeSecondPwdListener(WelcomeActivity activity) {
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
