package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.CheckMPwdResponse;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PasswordUtil;

/**
 * Answer of the password check. A passed check (from 1) hands the password to the waiting flow;
 * a passed check before a change (from 3) opens the screens that set the new password, with the
 * session key of the check. A wrong password clears the box and shows the server's text with the
 * forgotten-password link; a locked one shows dialog 17.
 */
class PwdCheckCallback extends BaseHandler {
    final PwdCheckActivity activity;

    PwdCheckCallback(PwdCheckActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        String sMsg = msg.obj instanceof String ? (String) msg.obj : "";
        switch (msg.what) {
        case -57344:
            // Before a change, the check only unlocks setting the new password; the waiting flow
            // is not answered.
            if (activity.from == 3) {
                // Only -57344 carries the parsed answer, under extra_pay_result.
                CheckMPwdResponse response = (CheckMPwdResponse) msg.getData().getSerializable("extra_pay_result");
                Bundle extras = activity.getIntent().getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                // A missing content gives an empty session key rather than null.
                extras.putString("pwd_session_key", response.content == null ? "" : response.content.sess_key);
                activity.startActivityWithExtras(extras, PwdSetActivity.class);
            } else {
                PasswordUtil.getPassWordInstance().checkPwdSucceed(activity.getPwd());
            }
            activity.finish();
            break;
        case -57350:
        // handleError passes 100015 on with the server's text; -57350 is handled the same way.
        case 100015:
            activity.resetPwd();
            // The fallback text is used when the server sent none.
            activity.showErrorMsg(TextUtils.isEmpty(sMsg) ? ResourceHelper.getString(activity, "ebpya_password_wrong") : sMsg);
            activity.mForgetPasswd.setVisibility(View.VISIBLE);
            break;
        case 100018:
            activity.resetPwd();
            // The dialog text is set before dialog 17 is shown.
            activity.mDialogMsg = TextUtils.isEmpty(sMsg) ? ResourceHelper.getString(activity, "ebpay_pass_locked_tip") : sMsg;
            GlobalUtil.safeShowDialog(activity, Constants.DIALOG_ACCOUNT_LOCKED, "");
            break;
        default:
            // The box is cleared on every failure, so a retry starts with an empty box.
            activity.resetPwd();
            super.handleMessage(msg);
            break;
        }
    }
}
