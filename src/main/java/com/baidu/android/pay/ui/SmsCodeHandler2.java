/*
 * Handles replies to an SMS verification-code request and drives the resend countdown on the pay
 * activity. On success, it stores the response's send_sms_by_bfb value into mBindInfo. On failure,
 * it ends sending and shows the server text or a fallback. Message 1024 is a one-second tick
 * reposted through the activity's smsHandler: each tick decrements smsCountdown and updates the
 * button text until the count reaches zero, then restores the label and calls sendSmsEnd. Other
 * codes end sending and fall through to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * 短信发送的Handler
 */
final class SmsCodeHandler2 extends BaseHandler {

    final AbstractPayActivity payActivity;

    SmsCodeHandler2(AbstractPayActivity payActivity) {
        super(payActivity);
        this.payActivity = payActivity;
    }
    
    @Override
    public final void handleMessage(Message message) {
        String msg;
        switch (message.what) {
            case -57344:
                // 获取短信验证码成功
                CheckCardInfoResponse ccr = (CheckCardInfoResponse) message.getData().getSerializable(
                        "extra_pay_result");
                if ((ccr != null) && (ccr.content != null)) {
                    LogUtil.logd("ccr.content.send_sms_by_bfb=" + ccr.content.send_sms_by_bfb);
                    payActivity.mBindInfo.setmNeedSms(ccr.content.send_sms_by_bfb);
                }
                // The success statistics event is recorded even when the response or its content
                // was missing.
                PayStatisticsUtil.onEvent(payActivity, StatServiceEvent.VERIFY_SMS_SUCCESS, "");
                break;
            case -57351:
                // 发送失败
                payActivity.endSmsSend();
                PayStatisticsUtil.onEvent(payActivity, StatServiceEvent.VERFY_SMS_FAIL, "");
                msg = (String) message.obj;
                // Server text is shown only when it is present and arg2 is -1 or more. For
                // example, arg2 = -2 forces the generic send-fail resource even when text exists.
                if ((!TextUtils.isEmpty(msg)) && (message.arg2 >= -1)) {
                    payActivity.showToast(msg);
                } else {
                    msg = payActivity.getString(ResourceHelper.getStringId(payActivity, "ebpay_send_fail"));
                    payActivity.showToast(msg);
                }
                break;
            case 1024:
                // Decrements before checking, so a count of 60 shows 59 on the first tick, and a
                // count of 1 goes straight to the reset branch.
                payActivity.smsCountdown--;
                if (payActivity.smsCountdown > 0) {
                    msg = payActivity.getResources().getString(
                            ResourceHelper.getStringId(payActivity, "ebpay_resend_lable"), payActivity.smsCountdown);
                    payActivity.changeSmsText(msg);
                    // Reposting the same what value keeps the countdown running one second at a
                    // time while the count stays positive.
                    payActivity.smsHandler.sendEmptyMessageDelayed(1024, 1000);
                } else {
                    // Clamped to 0, so a count that was already 0 or below when the tick arrived
                    // does not stay negative.
                    payActivity.smsCountdown = 0;
                    msg = ResourceHelper.getString(payActivity, "ebpay_get_sms_code");
                    payActivity.changeSmsText(msg);
                    // Removes any 1024 tick still queued, so a late message cannot resume the
                    // countdown after the reset.
                    payActivity.smsHandler.removeMessages(1024, null);
                    payActivity.sendSmsEnd(false, true);
                }
                break;
            default:
                payActivity.endSmsSend();
                super.handleMessage(message);
                break;
        }
    }
}
