/*
 * Polls for the payment result. start sends the first query, and ResultCallback schedules each
 * later query by posting message 2 to this object's handler after the interval. Once a final
 * outcome sets finished, query sends nothing more, and retryCount limits how many delayed retries
 * run before the user is asked to choose.
 */
package com.fentenix.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.net.ResponseCallback;
import com.fentenix.protocol.request.OneClickRequestC;
import com.fentenix.utils.Logger;

public final class PayResultQuery
{

	/**
	 * 用于控制异步查询见
	 */
    int queryIntervalMillis;

    /**
     * 总共的次数
     */
    volatile int retryCount;
    boolean finished = false;

    Activity activity;
    PayResultListener listener;
    
    private ResponseCallback queryCallback;
    private OneClickRequestC queryRequest;
    

    public PayResultQuery(Activity activity)
    {
        this.activity = activity;
        this.queryRequest = new OneClickRequestC();  
        this.queryRequest.setToken(BankCardFlow.token);
        // The interval is read from config in seconds and falls back to 3 if the lookup throws.
        // For example, 3 gives 3000 ms, so 12 retries add about 36 s of waiting.
        int queryIntervalSeconds = 3;
        try
        {
        	queryIntervalSeconds = PayConfigHelper.getInstance().getQueryCfgInterv();
        }
        catch (Exception e)
        {
            Logger.error("get param's delayMillions,  cause error=" + e.toString());
        }
        queryIntervalMillis = queryIntervalSeconds * 1000;
        retryCount = 12;

    }

    public void start(PayResultListener listener)
    {
        Logger.info("start query payResult");
        this.listener = listener;
        queryCallback = new ResultCallback(this);
        query(queryRequest, queryCallback);
    }

    private void query(OneClickRequestC request, ResponseCallback callback)
    {
        if (!finished)
            OneClickPay.getInstance().sendRequest(request, callback);
    }
    
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so each retry query is
     * sent from that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                query(queryRequest, queryCallback);
                break;
            }
        }
     };

}
