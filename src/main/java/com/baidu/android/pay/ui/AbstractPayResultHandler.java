/*
 * Handles payment result messages for an AbstractPayActivity. Error codes show inline errors, or a
 * prompt dialog whose text is passed through activity.mDialogMsg. Code -57344 hands the message to
 * queryPayResult, and unknown codes go to BaseHandler. Every path except -57344 then records a
 * BIND_PAY_ACCEPT_FAIL event tagged with msg.arg2 and dismisses the wait dialog.
 */
package com.baidu.android.pay.ui;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

final class AbstractPayResultHandler extends BaseHandler {
    final AbstractPayActivity activity;
    AbstractPayResultHandler(AbstractPayActivity activity) {
        super(activity);
        this.activity = activity;
    }
       
    @Override
    public final void handleMessage(Message msg) {
    	String sMsg = "";
    	
    	if (msg.obj instanceof String) {
    		sMsg = (String) msg.obj;
    	}
    	
    	activity.endSmsSend();
    	
        switch (msg.what) {
        case -57350:
        	activity.passError(sMsg);
        	break;
        case -57352:
        	activity.verifySmsError(sMsg);
        	break;
        case -57345:
        	// mDialogMsg must be set before safeShowDialog, which is given an empty string. A
        	// blank server text falls back to the ebpay_pay_fail resource.
        	activity.mDialogMsg = TextUtils.isEmpty(sMsg) ? activity.getString(ResourceHelper.getStringId(activity, "ebpay_pay_fail")): sMsg;
        	GlobalUtil.safeShowDialog(activity, Constants.DIALOG_PROMPT, "");
        	break;
        case -57348:
        	activity.mDialogMsg = activity.getString(ResourceHelper.getStringId(activity, "ebpay_resolve_error"));
        	GlobalUtil.safeShowDialog(activity, Constants.DIALOG_PROMPT, "");
        	break;
        case -57344:
        	// 查询支付结果
        	activity.queryPayResult(msg);
            // Returning here skips both the statistic and the wait-dialog dismissal below.
            return;
        default:
        	super.handleMessage(msg);
            break;
        }
        
        PayStatisticsUtil.onEvent(activity, StatServiceEvent.BIND_PAY_ACCEPT_FAIL, String.valueOf(msg.arg2));
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
    }
}
