/*
 * Dialog cancel listener, run on a back-key or outside-touch cancel, that calls
 * callBackClientCancel on its WelcomeActivity.
 */
package com.baidu.android.pay.ui;

import android.content.DialogInterface;

class WelcomeCancelListener implements DialogInterface.OnCancelListener {
	final WelcomeActivity activity;
    WelcomeCancelListener(WelcomeActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.callBackClientCancel();
    }
}
