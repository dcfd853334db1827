/*
 * Click handler that asks its PwdPaySmsActivity to send the verification code again through
 * resendSms.
 */
package com.baidu.android.pay.ui;

import android.view.View;

/**
 * 重新获取验证码
 */
class PwdPaySmsActionClickListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;
    PwdPaySmsActionClickListener(PwdPaySmsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.resendSms();
    }
}
