/*
 * Reacts to password-payment messages on a PwdPayActivity, always dismissing the wait dialog
 * first. Password error codes update the inline error tip, the error area and the forgot-password
 * link, and some branches also clear the input. Code -57344 carries the selected card and the
 * entered password on to PwdPaySmsActivity. Unknown codes go to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;

class PwdPayHandler extends BaseHandler {
	final PwdPayActivity activity; 
	
	PwdPayHandler(PwdPayActivity activity) {
	    super(activity);
	    this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
	    GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
	    
	    String sMsg = "";
	    if (msg.obj instanceof String) {
	        sMsg = (String) msg.obj;
	    }
	    
	    switch (msg.what) {
	    case -57352:
	        activity.verifySmsError(sMsg);
	        return;
	    case -57350:
	        // 密码错误， 更新提示UI
	        activity.setErrorTip(sMsg);
	        activity.errorArea.setVisibility(View.VISIBLE);
	        activity.forgetPwd.setVisibility(View.VISIBLE);
	        return;
	    // Shows the same UI as the password-error branch, but the input is cleared first. The text
	    // falls back to ebpay_pass_locked_tip when the server sends none, and is also kept in
	    // mDialogMsg.
	    case 100018:
	        // 密码输错次数超限
	        activity.pwdInputBox.resetPwd();
	        activity.mDialogMsg = TextUtils.isEmpty(sMsg) ? ResourceHelper.getString(activity, "ebpay_pass_locked_tip"): sMsg;
	        activity.setErrorTip(activity.mDialogMsg);
	        activity.errorArea.setVisibility(View.VISIBLE);
	        activity.forgetPwd.setVisibility(View.VISIBLE);
	        return;
	    case -57344:
	    	// 跳到下一页面
			Bundle extra = activity.getIntent().getExtras();
			if (extra == null) {
				extra = new Bundle();
			}
			// currentCardIndex must be a valid index into bondCards here, or this line throws.
			extra.putSerializable("extra_bond_card", activity.bondCards[activity.currentCardIndex]);
			extra.putSerializable("extra_pay_pass", activity.pwdInputBox.getPwd());
			// The extras keep whatever the launching intent carried, plus the card and password
			// keys added above.
			activity.startActivityForResultWithExtras(extra, PwdPaySmsActivity.class, 0);
			return;
        case 100015:
            // 重置密码并显示错误提示
            activity.pwdInputBox.resetPwd();
            // Clears the password and shows the keyboard on the focused view so the user can type
            // again right away.
            activity.showKeyboard(activity.getCurrentFocus());
            activity.setErrorTip(sMsg);
            activity.errorArea.setVisibility(View.VISIBLE);
            activity.forgetPwd.setVisibility(View.VISIBLE);
            return;
        default:
	        super.handleMessage(msg);
	        break;
	    }
	}
}
