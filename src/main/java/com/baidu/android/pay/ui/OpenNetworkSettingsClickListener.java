/*
 * Closes the no-network dialog and then opens the system Settings screen, so the user can turn on
 * a connection.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;

class OpenNetworkSettingsClickListener implements View.OnClickListener {
	final BaseActivity activity;

	OpenNetworkSettingsClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_NO_NETWORK);
        try {
            Intent i = new Intent("android.settings.SETTINGS");
            // Started for a result with request code 0. If no activity resolves the intent, the
            // exception is logged, and the click only leaves the dialog closed.
            activity.startActivityForResult(i, 0);
        } catch (Exception e) {
            LogUtil.e("commonsdk", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
        }
	}
}
