/*
 * Handles each transaction-query reply. It first clears mQuerying so the countdown may issue
 * another query, then branches on the result code. A reply whose trans_state is "0" copies notify,
 * stops the timer and shows the success screen. An unlisted code with a positive arg2 stops the
 * timer and shows the failure screen, while the other listed codes are only logged. Finally, if
 * the countdown has reached zero, the wait dialog is swapped for the query-error dialog.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;

class QueryResultHandler extends BaseHandler {

	final BasePayActivity payActivity;

	QueryResultHandler(BasePayActivity payActivity) {
		super(payActivity);
		this.payActivity = payActivity;
	}

	@Override
	public void handleMessage(Message message) {
        // Cleared before anything else, so that failed or unknown replies also free the timer to
        // query again.
        payActivity.mQuerying = false;
        
        String result = "";
        if (message.obj != null && message.obj instanceof String) {
            result = (String) message.obj;
        }
        
        LogUtil.logd("what=" + message.what + "#arg1=" + message.arg1 + "#arg2" + message.arg2 + "#tip=" + result);
        switch (message.what) {
            case -57344:
                Bundle data = message.getData();
                if (data != null) {
                    QueryTransResponse qtr = (QueryTransResponse) data.getSerializable("extra_pay_result");
                    // 付款成功
                    if ((qtr != null) && (qtr.content != null) && (qtr.content.trans_state != null)
                            && "0".equals(qtr.content.trans_state)) {
                        
                        LogUtil.logd("######. query ok = " + System.currentTimeMillis());
                        // mPayContent must already exist here. The reply's notify value is copied
                        // onto it before the success screen is shown.
                        payActivity.mPayContent.notify = qtr.content.notify;
                        
                        if (payActivity.mQueryTimer != null) {
                            payActivity.mQueryTimer.cancel();
                        }
                        
                        payActivity.showSuccessPay();
                        // Returning skips the timeout check below, so a success that arrives after
                        // the countdown ended does not also show the query-error dialog.
                        return;
                    }
                }
                break;
            case -57360:
                LogUtil.errord("服务端没查询到结果");
                break;
            case -57361:
                LogUtil.errord("网络连接异常");
                break;
            case -57346:
                LogUtil.errord("没有网络了");
                break;
            default:
                // A positive arg2 ends polling and is passed as text to showFailPay; for example,
                // arg2 = 5 becomes "5". A zero or negative arg2 lets polling go on. The failure is
                // shown only while mQueryTimer exists.
                if (message.arg2 > 0) {
                    if (payActivity.mQueryTimer != null) {
                        payActivity.mQueryTimer.cancel();
                        
                        LogUtil.errord("showFailPay");
                        if (TextUtils.isEmpty(result)) {
                            result = payActivity.getString(ResourceHelper.getStringId(payActivity, "ebpay_pay_fail"));
                        }
                        payActivity.showFailPay(result, String.valueOf(message.arg2));
                    }
                }
                break;
        }
        
        // 计时已结束时关闭对话框1并显示对话框22
        LogUtil.logd("mTimeAmount====" + payActivity.mTimeAmount);
        // QueryCountDownTimer sets mTimeAmount to 0 in onFinish, so this runs when a non-success
        // reply arrives after the countdown has ended.
        if (payActivity.mTimeAmount == 0) {
            GlobalUtil.safeDismissDialog(payActivity, Constants.DIALOG_WAIT);
            GlobalUtil.safeShowDialog(payActivity, Constants.DIALOG_QUERY_ERROR, "");
        }
	}

}
