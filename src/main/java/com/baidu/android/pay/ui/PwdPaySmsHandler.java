/*
 * Handles payment responses on the SMS verification page, always dismissing the wait dialog first.
 * Error codes set mDialogMsg and show it as a toast. Code -57344 hands the message to
 * queryPayResult, and other codes go to BaseHandler. Every path except -57344 then records a
 * ONE_KEY_PAY_ACCEPT_FAIL event with msg.arg2.
 */
package com.baidu.android.pay.ui;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

final class PwdPaySmsHandler extends BaseHandler {
    final PwdPaySmsActivity activity;
    PwdPaySmsHandler(PwdPaySmsActivity activity) {
    	super(activity);
    	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
    	GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
    	
    	String sMsg = "";
    	if (msg.obj instanceof String) {
    		sMsg = (String) msg.obj;
    	}
    	
        switch (msg.what) {
        // These two codes share one branch, and the server text is toasted as it is, with no
        // fallback when empty.
        case -57352:
        case -57350:
        	activity.mDialogMsg = sMsg;
        	activity.toast(activity.mDialogMsg);
        	break;
        case -57345:
        	activity.mDialogMsg = TextUtils.isEmpty(sMsg) ? activity.getString(ResourceHelper.getStringId(activity, "ebpay_pay_fail")): sMsg;
        	activity.toast(activity.mDialogMsg);
        	break;
        case -57344:
			// 查询支付结果
			activity.queryPayResult(msg);
			return;
        default:
            super.handleMessage(msg);
            break;
        }
        
        PayStatisticsUtil.onEvent(activity, StatServiceEvent.ONE_KEY_PAY_ACCEPT_FAIL, String.valueOf(msg.arg2));
    }
}
