/*
 * Handles the card-check reply for BindSecondCredit2Activity. The wait dialog closes before
 * anything else. -57344 copies the SMS flag into mBindInfo and opens BindThirdActivity for a
 * result with the bind info and the password-setting flag. -57345 with arg2 10007 becomes a toast,
 * and other messages go to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * 二代信用卡绑卡校验结果处理
 * 
 */
class BindSecondCredit2Handler extends BaseHandler {

    final BindSecondCredit2Activity activity;

    BindSecondCredit2Handler(BindSecondCredit2Activity baseActivtiy) {
        super(baseActivtiy);
        this.activity = baseActivtiy;
    }

    @Override
    public void handleMessage(Message msg) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        String errorMsg = "";
        if (msg.obj instanceof String) {
            errorMsg = (String) msg.obj;
        }
        switch (msg.what) {
            case -57344:
                // Taken before the reply is read; the starting intent must have extras, as no
                // fallback Bundle is made.
                Bundle bundle = activity.getIntent().getExtras();
                CheckCardInfoResponse ccr = (CheckCardInfoResponse) msg.getData()
                        .getSerializable("extra_pay_result");
                if (null != ccr && null != ccr.content) {
                    activity.mBindInfo.setmNeedSms(ccr.content.send_sms_by_bfb);
                }
                bundle.putSerializable("deliver_bind_info", activity.mBindInfo);
                // is_set_password carries tobeActiveSetPwd on, the same key the first page's
                // handler sets.
                bundle.putBoolean("is_set_password", activity.tobeActiveSetPwd);
                activity.startActivityForResultWithExtras(bundle,
                        BindThirdActivity.class, 0);
                break;
            case -57345:
                if (msg.arg2 == 10007) {
                    activity.toast(errorMsg);
                } else {
                    super.handleMessage(msg);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
