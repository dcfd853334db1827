/*
 * Keeps the check screen and, on click, only dismisses its locked-password dialog; it opens no
 * dialer, unlike CallKefuClickListener.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * Cancel of the locked-password dialog 17: closes it.
 */
class DialogCancelListener implements View.OnClickListener {
    final PwdCheckActivity activity;

    DialogCancelListener(PwdCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_ACCOUNT_LOCKED);
    }
}
