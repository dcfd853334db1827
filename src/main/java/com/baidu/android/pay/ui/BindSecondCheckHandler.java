/*
 * Handles the card-check reply for BindSecondActivity. After the wait dialog closes, -57344
 * records in mBindInfo whether an SMS must be sent and forwards the intent extras with that bind
 * info to BindThirdActivity. -57345 with arg2 10007 becomes a toast; everything else falls back to
 * BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;

/**
 * 校验结果处理
 * 
 */
class BindSecondCheckHandler extends BaseHandler {

    final BindSecondActivity activity;

    BindSecondCheckHandler(BindSecondActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String errorMsg = "";
        if (msg.obj instanceof String) {
            errorMsg = (String) msg.obj;
        }
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        switch (msg.what) {
            case -57344:
                CheckCardInfoResponse ccr = (CheckCardInfoResponse) msg.getData()
                        .getSerializable("extra_pay_result");
                if (null != ccr && null != ccr.content) {
                    LogUtil.logd("ccr.content.send_sms_by_bfb=" + ccr.content.send_sms_by_bfb);
                    // With no reply or content the SMS flag keeps its earlier value, yet the flow
                    // still moves on to the third page.
                    activity.mBindInfo.setmNeedSms(ccr.content.send_sms_by_bfb);
                }
                LogUtil.logd("send_sms_by_bfb=" + activity.mBindInfo.isNeedCheckSms());
                // The starting intent must carry extras, since this bundle is used without a null
                // check or a fallback Bundle.
                Bundle bundle = activity.getIntent().getExtras();
                bundle.putSerializable("deliver_bind_info", activity.mBindInfo);//传送mBindInfo
                activity.startActivityWithExtras(bundle,
                        BindThirdActivity.class);
                break;
            case -57345:
                // Only arg2 10007 shows the error text as a toast; other codes get BaseHandler's
                // handling.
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
