/*
 * Handles the reply to the SMS verification on BindThirdActivity: -57344 completes the flow,
 * -57352 passes the error text to verifySmsError, and others go to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * 验证短信回调
 * 
 */
final class BindThirdCompleteHandler extends BaseHandler {

    final BindThirdActivity activity;

    BindThirdCompleteHandler(BindThirdActivity baseActivity) {
        super(baseActivity);
        this.activity = baseActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        String perr = "";
        if (msg.obj instanceof String) {
            perr = (String) msg.obj;
        }
        // The SMS send state ends and the wait dialog closes before the switch, so every reply
        // resets the page whatever its code.
        activity.endSmsSend();
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        switch (msg.what) {
            case -57344:
                activity.completeSuccess();
                break;
            case -57352:
                activity.verifySmsError(perr);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
