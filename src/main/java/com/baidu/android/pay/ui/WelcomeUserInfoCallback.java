/*
 * PayDataCallback that keeps the DirectPayContentResponse given at construction. Once the data
 * load completes, it applies the response through setUserInfoData and cancels the payment when
 * that returns false.
 */
package com.baidu.android.pay.ui;

import com.baidu.android.pay.data.PayDataCallback;
import com.baidu.android.pay.model.DirectPayContentResponse;

class WelcomeUserInfoCallback implements PayDataCallback {
	final WelcomeActivity activity;
	private final DirectPayContentResponse response;
	WelcomeUserInfoCallback(WelcomeActivity activity, DirectPayContentResponse response) {
		this.activity = activity;
		this.response = response;
	}
	@Override
	public void onCompleted() {
		// 设置用户信息
        if (!activity.setUserInfoData(response)) {
            // 设置失败则退出支付
            activity.callBackClientCancel();
        }
	}
}
