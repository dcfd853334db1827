/*
 * View click handler that calls callBackClientCancel on its WelcomeActivity, the same action as
 * WelcomeCancelButtonListener.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class WelcomeCancelClickListener implements View.OnClickListener {
	final WelcomeActivity activity;
    WelcomeCancelClickListener(WelcomeActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.callBackClientCancel();
    }
}
