/*
 * Click handler that closes the completion tip dialog and starts binding a card from a
 * PwdPayActivity. When PayDataManager requires a password, it runs the password check first and
 * lets BindPwdListener continue. Otherwise it builds the extras without a password and calls
 * startBindFirst directly.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PasswordUtil;

class PwdPayBindClickListener implements View.OnClickListener {
	final PwdPayActivity activity;
	PwdPayBindClickListener(PwdPayActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_TIP_COMPLETE);
		if (PayDataManager.getInstance().isPwdNeeded()) {
			// 进入绑卡流程需要验证密码
			PasswordUtil.getPassWordInstance().checkPwd(activity, new BindPwdListener(this));
		} else {
			// 不需要验证密码，直接进入绑卡流程
			Bundle extra = activity.getIntent().getExtras();
			if (extra == null) {
				extra = new Bundle();
			}
			// Uses the same source value and card key as BindPwdListener, so both paths reach
			// startBindFirst with matching extras.
			extra.putInt("bind_base_from", 2);
			extra.putSerializable("has_binded_card", activity.card);
			activity.startBindFirst(extra);
		}
	}
}
