package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PasswordUtil;

/**
 * Answer of the password change: the new password is set, the waiting flow gets it and the
 * screens close (result 1); a refusal shows the server's text.
 */
class EditPwdCallback extends BaseHandler {
    final PwdConfirmActivity activity;

    EditPwdCallback(PwdConfirmActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        if (msg.what == -57344) {
            // Result 1 tells the calling screen that the change went through.
            activity.setResult(1);
            activity.finish();
            // Read after finish(), which does not destroy the views at once, so the box still
            // holds the new password.
            PasswordUtil.getPassWordInstance().editPwdSucceed(activity.getPwd());
        } else {
            super.handleMessage(msg);
        }
    }
}
