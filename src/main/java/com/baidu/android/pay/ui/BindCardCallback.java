package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * Answer of setting a new password through a card (reset_pass): handled as the card_repair answer
 * (CompleteCardCallback), and a wrong password is shown by the screen too.
 */
class BindCardCallback extends CompleteCardCallback {

    BindCardCallback(PwdConfirmActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Checked before the parent, so -57350 shows the wrong-password text instead of reaching
        // the parent's default branch.
        if (msg.what == -57350) {
            GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
            // An obj that is not a String is shown as empty text.
            activity.passError(msg.obj instanceof String ? (String) msg.obj : "");
        } else {
            super.handleMessage(msg);
        }
    }
}
