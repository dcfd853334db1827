/*
 * Finishes the activity on the EXIT broadcast action, but only when its mBelongPaySdk flag is set.
 * Otherwise the broadcast is ignored.
 */
package com.baidu.android.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitBroadcastReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	ExitBroadcastReceiver(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.baidu.android.pay.EXIT".equals(action) && activity.mBelongPaySdk) {
			activity.finish();
		}
	}
}
