/*
 * Password callbacks for BindThirdActivity: success acts on where the bind started, while failure
 * clears the SMS code field and ends the SMS send.
 */
package com.baidu.android.pay.ui;

import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PasswordUtil.PwdListener;

/**
 * 统一密码成功钩子
 * 
 */
class BindThirdPwdListener implements PwdListener {

    final BindThirdActivity activity;

    BindThirdPwdListener(BindThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(String pwd) {
        // Only modes 1, 3 and 5 act: 1 calls bindSuccess, 3 hands the password to
        // forgetPasswdSucceed, and 5 completes; 0, 2 and others do nothing.
        switch (activity.mBindInfo.getmBindFrom()) {
            case 0:
                break;
            case 1:
                activity.bindSuccess();
                break;
            case 2:
                break;
            case 3:
                PasswordUtil.getPassWordInstance().forgetPasswdSucceed(activity, pwd);
                break;
            case 5:
                activity.completeSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail() {
        activity.mMessageNcode.setText("");
        activity.endSmsSend();
    }
}
