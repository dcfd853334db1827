package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * Answer of completing a bound card's details with the new password (card_repair): done as for a
 * bound card; a wrong SMS code is shown by the screen.
 */
class CompleteCardCallback extends BaseHandler {
    final PwdConfirmActivity activity;

    CompleteCardCallback(PwdConfirmActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every answer ends the wait, so the dialog is closed before any branch runs.
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        // An obj that is not a String is treated as empty text.
        String sMsg = msg.obj instanceof String ? (String) msg.obj : "";
        switch (msg.what) {
        case -57344:
            activity.bindSuccess();
            break;
        case -57352:
            activity.verifySmsError(sMsg);
            break;
        default:
            // Anything else, including the shared failures, goes to BaseHandler.
            super.handleMessage(msg);
            break;
        }
    }
}
