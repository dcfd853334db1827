/*
 * Click handler whose only action is callBackClientCancel on its WelcomeActivity.
 */
package com.baidu.android.pay.ui;

import android.view.View;

/**
 * 退出支付
 */
class WelcomeCancelButtonListener implements View.OnClickListener {
	final WelcomeActivity activity;
    WelcomeCancelButtonListener(WelcomeActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.callBackClientCancel();
    }
}
