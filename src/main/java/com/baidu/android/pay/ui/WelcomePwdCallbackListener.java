/*
 * Password-check callback for WelcomeActivity. A verified password is passed to
 * startSelectBindCard, and a failed check cancels through callBackClientCancel.
 */
package com.baidu.android.pay.ui;

import com.baidu.android.pay.util.PasswordUtil;

class WelcomePwdCallbackListener implements PasswordUtil.PwdListener {
	final WelcomeActivity activity;
	WelcomePwdCallbackListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onSucceed(String password) {
		activity.startSelectBindCard(password);
	}
	
	@Override
	public void onFail() {
		activity.callBackClientCancel();
	}
}
