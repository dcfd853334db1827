/*
 * Closes the account-locked dialog and opens the phone dialer, prefilled with the help number from
 * the ebpay_help_phone_no string resource.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;

class PwdPayCallHelpClickListener implements View.OnClickListener {
	final PwdPayActivity activity;
	PwdPayCallHelpClickListener(PwdPayActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// 关闭弹出的对话框
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_ACCOUNT_LOCKED);
		// 发送拨打电话的intent
        Intent callIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + ResourceHelper.getString(activity, "ebpay_help_phone_no")));
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        activity.startActivity(callIntent);
	}
}
