/*
 * Click handler that opens card selection from WelcomeActivity. When PayDataManager requires a
 * password, it runs the password check first through WelcomePwdListener; otherwise it passes an
 * empty password straight to startSelectBindCard.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.util.PasswordUtil;

class WelcomePwdClickListener implements View.OnClickListener {
	final WelcomeActivity activity;
	WelcomePwdClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

        // 判断是否需要验证密码
        if (PayDataManager.getInstance().isPwdNeeded()) {
            PasswordUtil.getPassWordInstance().checkPwd(activity, new WelcomePwdListener(this));
        } else {
            activity.startSelectBindCard("");
        }
	}
}
