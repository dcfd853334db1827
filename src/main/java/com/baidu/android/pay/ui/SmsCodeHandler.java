/*
 * Handles the result of requesting an SMS verification code on PwdPaySmsActivity. Code -57344
 * updates the tip with a masked mobile number and saves the channel number from the response
 * bundle. Any other code shows an error tip, cancels the resend countdown and returns the send
 * button to its initial clickable state. It extends Handler directly, so unknown codes get no
 * BaseHandler handling.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.util.LogUtil;

/** 获取验证码对应的Handler */
class SmsCodeHandler extends Handler {
    final PwdPaySmsActivity activity;
    
    SmsCodeHandler(PwdPaySmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == -57344) {
            // 更新发送短信提示
            String number = "";
            // Masking keeps the first three characters and everything from the eighth on, e.g.
            // "12345678901" becomes "123****8901". Numbers of seven characters or fewer get the
            // generic sent message, formatted with an empty number.
            if (activity.cardInfo.mobile != null && activity.cardInfo.mobile.length() > 7) {
                number = activity.cardInfo.mobile.substring(0, 3) + "****" + activity.cardInfo.mobile.substring(7);
                activity.tipView.setText(String.format(ResourceHelper.getString(activity, "ebpay_valid_code_sent"), number));
            } else {
                activity.tipView.setText(String.format(ResourceHelper.getString(activity, "ebpay_sms_sent"), number));
            }
            
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // 保存渠道号
                Object obj = bundle.getSerializable("extra_pay_result");
                // Only a CheckCardInfoResponse payload updates channelNo; with any other payload
                // the previous value is kept.
                if (obj != null && obj instanceof CheckCardInfoResponse) {
                    activity.channelNo = ((CheckCardInfoResponse) obj).content.channel_no;
                }
            }
        } else {
            LogUtil.d("getSmsCode. handleMessage. code = " + msg.arg2 + ", msg = " + (String)msg.obj);
            // 获取验证码失败，显示发送短信失败提示
            String errorTip = null;
            
            // Order matters here. The network-failure code wins even when a message text is
            // present, and an arg2 below -1, e.g. -2, forces the generic send-fail text over any
            // server text.
            if (msg.what == -57346) {
                // 网络连接失败
                errorTip = ResourceHelper.getString(activity, "fp_no_network");
            } else if (TextUtils.isEmpty((String)msg.obj) || msg.arg2 < -1) {
                // 未知错误
                errorTip = activity.getString(ResourceHelper.getStringId(activity, "ebpay_send_fail"));
            } else {
                // 其他错误
                errorTip = (String)msg.obj;
            }
            
            activity.tipView.setText(errorTip);
            // The countdown may not have been started yet, hence the null check. Cancelling it
            // stops onTick from disabling the button again after it is re-enabled below.
            if (activity.countDownTimer != null) {
                activity.countDownTimer.cancel();
            }
            
            // 设置发送短信按钮可点击
            activity.sendSmsButton.setClickable(true);
            activity.sendSmsButton.setEnabled(true);
            
            // 发送短信失败, 恢复初始状态
            activity.sendSmsButton.setText(ResourceHelper.getStringId(activity, "ebpay_get_sms_code"));
        }
    }
}
