/*
 * Drives the resend countdown on the SMS page. Each tick disables the send button and shows the
 * remaining whole seconds. Finishing restores the get-code label and makes the button usable
 * again.
 */
package com.baidu.android.pay.ui;

import android.os.CountDownTimer;

import com.baidu.android.pay.resource.ResourceHelper;

class SmsCountDownTimer extends CountDownTimer {
    final PwdPaySmsActivity activity;
    SmsCountDownTimer(PwdPaySmsActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        activity.sendSmsButton.setEnabled(false);
        String resendStr = String.format(ResourceHelper.getString(activity, "ebpay_resend"),
                (int) (millisUntilFinished / 1000));
        activity.sendSmsButton.setText(resendStr);
    }
    @Override
    public void onFinish() {
        activity.sendSmsButton.setText(ResourceHelper.getString(activity, "ebpay_get_sms_code"));
        activity.sendSmsButton.setClickable(true);
        activity.sendSmsButton.setEnabled(true);
    }
}
