/*
 * Sets the balance-payment flag on the activity and on the shared PayDataManager before calling
 * selectPayType, so both hold true when the pay type is chosen.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.data.PayDataManager;

class WelcomeBalancePayClickListener implements View.OnClickListener {
	final WelcomeActivity activity;
	WelcomeBalancePayClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// 走余额支付逻辑
        activity.mEnabledBalancePay = true;
        PayDataManager.getInstance().setBalancePayEnabled(activity.mEnabledBalancePay);

        activity.selectPayType();
	}
}
