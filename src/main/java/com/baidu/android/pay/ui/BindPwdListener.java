/*
 * Password-check callback for the bind-card button. On success it takes the activity's intent
 * extras, or a new Bundle, and adds bind source 2, the password and the current card. It then
 * calls startBindFirst, and onFail does nothing.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;

import com.baidu.android.pay.util.PasswordUtil;

class BindPwdListener implements PasswordUtil.PwdListener {
		final PwdPayBindClickListener parent;
		
		BindPwdListener(PwdPayBindClickListener parent) {
			this.parent = parent;
		}
		
		@Override
		public void onSucceed(String password) {
			Bundle extra = parent.activity.getIntent().getExtras();
			if (extra == null) {
				extra = new Bundle();
			}
			extra.putInt("bind_base_from", 2);
			// 将密码传入下一个流程
			extra.putString("bind_pwd", password);
			extra.putSerializable("has_binded_card", parent.activity.card);
			parent.activity.startBindFirst(extra);
		}
		
		@Override
		public void onFail() {
		}
}
