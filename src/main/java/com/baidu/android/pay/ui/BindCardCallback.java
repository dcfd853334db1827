package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.util.GlobalUtil;

/**
 * Answer of setting a new password through a card (reset_pass): done as for a bound card; a
 * wrong SMS code or password is shown by the screen.
 */
class BindCardCallback extends BaseHandler {
    final PwdConfirmActivity activity;

    BindCardCallback(PwdConfirmActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        GlobalUtil.safeDismissDialog(activity, 1);
        String sMsg = msg.obj instanceof String ? (String) msg.obj : "";
        switch (msg.what) {
        case -57344:
            activity.bindSuccess();
            break;
        case -57352:
            activity.verifySmsError(sMsg);
            break;
        case -57350:
            activity.passError(sMsg);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
