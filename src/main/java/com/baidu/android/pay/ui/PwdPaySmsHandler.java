package com.baidu.android.pay.ui;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * SMS pay result handler: errors are shown as toasts and logged, and success starts a pay-result
 * query.
 */
final class PwdPaySmsHandler extends BaseHandler {
    final PwdPaySmsActivity activity5;
    PwdPaySmsHandler(PwdPaySmsActivity activity) {
    	super(activity);
    	this.activity5 = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
    	GlobalUtil.safeDismissDialog(activity5, 1);
    	
    	String sMsg = "";
    	if (msg.obj instanceof String) {
    		sMsg = (String) msg.obj;
    	}
    	
        switch (msg.what) {
        case -57352:
        case -57350:
        	activity5.mDialogMsg = sMsg;
        	activity5.toast(activity5.mDialogMsg);
        	break;
        case -57345:
        	// An empty failure message falls back to the generic pay-failed text.
        	activity5.mDialogMsg = TextUtils.isEmpty(sMsg) ? activity5.getString(ResourceHelper.getStringId(activity5, "ebpay_pay_fail")): sMsg;
        	activity5.toast(activity5.mDialogMsg);
        	break;
        // Returns early, so the failure statistic is not recorded for success.
        case -57344:
			// 查询支付结果
			activity5.queryPayResult(msg);
			return;
        default:
            super.handleMessage(msg);
            break;
        }
        
        PayStatisticsUtil.onEvent(activity5, StatServiceEvent.ONE_KEY_PAY_ACCEPT_FAIL, String.valueOf(msg.arg2));
    }
}
