/*
 * Password-check callback created by WelcomePwdClickListener. It reaches WelcomeActivity through
 * that listener, starting card selection on success and cancelling on failure.
 */
package com.baidu.android.pay.ui;

import com.baidu.android.pay.util.PasswordUtil;

class WelcomePwdListener implements PasswordUtil.PwdListener {
	final WelcomePwdClickListener parent;
	WelcomePwdListener(WelcomePwdClickListener parent) {
		this.parent = parent;
	}
	@Override
	public void onSucceed(String password) {
		parent.activity.startSelectBindCard(password);
	}
	
	@Override
	public void onFail() {
		parent.activity.callBackClientCancel();
	}
}
