package com.baidu.android.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * "Call customer service" of the locked-password dialog 17: closes it and opens the dialer with
 * the help number.
 */
class CallKefuClickListener implements View.OnClickListener {
    final PwdCheckActivity activity;

    CallKefuClickListener(PwdCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_ACCOUNT_LOCKED);
        // ACTION_DIAL only fills in the dialer and needs no call permission. The number comes from
        // the string resource ebpay_help_phone_no.
        activity.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + ResourceHelper.getString(activity, "ebpay_help_phone_no"))));
    }
}
