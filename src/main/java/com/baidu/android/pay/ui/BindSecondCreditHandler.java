/*
 * Handles the card-check reply for BindSecondCreditAcitvity. It closes the wait dialog, and on
 * -57344 stores the reply's SMS flag in mBindInfo and starts BindThirdActivity for a result. There
 * is no branch of its own for any other what value, so all of them are left to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;

class BindSecondCreditHandler extends BaseHandler {
    final BindSecondCreditAcitvity activity;

    BindSecondCreditHandler(BindSecondCreditAcitvity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        GlobalUtil
                .safeDismissDialog(activity, Constants.DIALOG_WAIT);
        switch (msg.what) {
            case -57344:
                // This is the message's data bundle, which holds the reply; the intent extras
                // fetched below are a different bundle and are the ones forwarded.
                Bundle bundle = msg.getData();
                CheckCardInfoResponse ccr = (CheckCardInfoResponse) bundle
                        .getSerializable("extra_pay_result");
                if (null != ccr && null != ccr.content) {
                    LogUtil.logd("ccr.content.send_sms_by_bfb="
                            + ccr.content.send_sms_by_bfb);
                    activity.mBindInfo.setmNeedSms(ccr.content.send_sms_by_bfb);
                }
                LogUtil.logd("send_sms_by_bfb="
                        + activity.mBindInfo.isNeedCheckSms());
                // Must be non-null, since no fallback Bundle is created here.
                Bundle extras = activity.getIntent().getExtras();
                // The bind info, now with the phone, goes on with the extras to the next page.
                extras.putSerializable("deliver_bind_info",
                        activity.mBindInfo);
                activity.startActivityForResultWithExtras(extras,
                        BindThirdActivity.class, 0);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
