/*
 * Handles the reply to the SMS request on BindThirdActivity. The wait dialog and the SMS send
 * state end first; -57344 moves on to verifyPassword, -57352 reports the error text through
 * verifySmsError, and others go to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * 获取短信Handler
 * 
 */
class BindThirdSmsHandler extends BaseHandler {

    final BindThirdActivity activity;

    BindThirdSmsHandler(BindThirdActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        activity.endSmsSend();
        String errorMsg = "";
        // A null or non-String obj leaves the error text empty.
        if (null != msg.obj && msg.obj instanceof String) {
            errorMsg = (String) msg.obj;
        }
        switch (msg.what) {
            case -57344:
                activity.verifyPassword();
                break;
            case -57352:
                activity.verifySmsError(errorMsg);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
