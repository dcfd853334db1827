/*
 * Polls the transaction status on each tick of a countdown, sharing state with the pay activity.
 * mTimeAmount records the remaining milliseconds, and mQuerying marks a query in flight so that
 * ticks never overlap requests. Each reply goes to the activity's mQueryHandler;
 * QueryResultHandler clears mQuerying so that a later tick may query again. onFinish sets
 * mTimeAmount to zero, which the handler checks to show the query-error dialog.
 */
package com.baidu.android.pay.ui;

import android.os.CountDownTimer;

import com.baidu.android.pay.request2.TransQueryRequest;
import com.baidu.android.pay.util.LogUtil;

/**
 * 轮询定时器
 */
class QueryCountDownTimer extends CountDownTimer {
	final BasePayActivity activity;

	private final String orderNo;

	private final String bankNo;

	QueryCountDownTimer(BasePayActivity baseActivity, long millisInFuture, long countDownInterval, String orderNo, String bankNo) {
		super(millisInFuture, countDownInterval);
		this.activity = baseActivity;
		this.orderNo = orderNo;
		this.bankNo = bankNo;
	}

	@Override
	public void onTick(long millisUntilFinished) {
        activity.mTimeAmount = millisUntilFinished;
        // A tick that arrives while a query is outstanding is skipped, not queued. For example,
        // with a 3000 ms interval and a 5000 ms reply, the next tick only logs.
        if (activity.mQuerying) {
            
            LogUtil.logd("######. onTick. query return = " + System.currentTimeMillis());
        }
        else {
            activity.mQuerying = true;
            
            // The request object is created on the first tick that queries and is reused for every
            // later poll.
            if (activity.mTransQuery == null) {
                activity.mTransQuery = new TransQueryRequest(activity);
            }
            
            LogUtil.logd("######. onTick. query = " + System.currentTimeMillis() + " , remain millis = "
                    + millisUntilFinished);
            activity.mTransQuery.query(orderNo, bankNo, activity.mQueryHandler);
        }
	}

	@Override
	public void onFinish() {
        activity.mTimeAmount = 0;
        if (activity.mQuerying) {
            
            LogUtil.logd("######. onFinish. query return = " + System.currentTimeMillis());
        }
        else {
            activity.mQuerying = true;
            
            // This final query also uses the shared orderNo and bankNo, so the last reply is
            // handled like any tick's reply.
            activity.mTransQuery.query(orderNo, bankNo, activity.mQueryHandler);
            LogUtil.logd("######. onTick. query = " + System.currentTimeMillis());
        }
	}
}
