/*
 * Variant of the password-payment handler for a PwdPayActivity. Unlike PwdPayHandler, it sends
 * code -57344 to queryPayResult instead of opening the SMS page. Password errors update the inline
 * tip, the error area and the forgot-password link, and other codes go to BaseHandler. After every
 * branch except -57344 it records a ONE_KEY_PAY_ACCEPT_FAIL event tagged with msg.arg2, and only
 * then dismisses the wait dialog.
 */
package com.baidu.android.pay.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

final class PwdPayStatHandler extends BaseHandler {
    final PwdPayActivity activity; 
    PwdPayStatHandler(PwdPayActivity activity) {
        super(activity);
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        String sMsg = "";
        if (msg.obj instanceof String) {
            sMsg = (String) msg.obj;
        }
        
        switch (msg.what) {
        case -57352:
            activity.verifySmsError(sMsg);
            break;
        case -57350:
            // 密码错误， 更新提示UI
            activity.setErrorTip(sMsg);
            activity.errorArea.setVisibility(View.VISIBLE);
            activity.forgetPwd.setVisibility(View.VISIBLE);
            break;
        // The text falls back to ebpay_pass_locked_tip when empty, and is stored in mDialogMsg
        // before being shown inline.
        case 100018:
            // 密码输错次数超限
            activity.pwdInputBox.resetPwd();
            activity.mDialogMsg = TextUtils.isEmpty(sMsg) ? ResourceHelper.getString(activity, "ebpay_pass_locked_tip"): sMsg;
            activity.setErrorTip(activity.mDialogMsg);
            activity.errorArea.setVisibility(View.VISIBLE);
            activity.forgetPwd.setVisibility(View.VISIBLE);
            break;
        case 100015:
            // 重置密码并显示错误提示
            activity.pwdInputBox.resetPwd();
            activity.showKeyboard(activity.getCurrentFocus());
            activity.setErrorTip(sMsg);
            activity.errorArea.setVisibility(View.VISIBLE);
            activity.forgetPwd.setVisibility(View.VISIBLE);
            break;
        case -57344:
            // 查询支付结果
            activity.queryPayResult(msg);
            // Returning here skips both the statistic and the wait-dialog dismissal.
            return;
        default:
            super.handleMessage(msg);
            break;
        }
        
        PayStatisticsUtil.onEvent(activity, StatServiceEvent.ONE_KEY_PAY_ACCEPT_FAIL,
                String.valueOf(msg.arg2));
        
        // Dismissal comes last, so the wait dialog stays up while the error UI is being updated.
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
    }
}
