/*
 * Interprets each payment result response for a PayResultQuery and decides whether to poll again,
 * ask the user, redirect or finish. It reads and writes the query's package-visible retryCount,
 * finished flag, handler and listener directly. Success, error and the close choice remove any
 * pending message 2 and set finished before notifying the listener.
 */
package com.fentenix.pay;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.fentenix.AppContext;
import com.fentenix.net.ResponseCallback;
import com.fentenix.protocol.response.PayResultResponse;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class ResultCallback implements ResponseCallback
{

    final PayResultQuery query;

    ResultCallback(PayResultQuery query)
    {
        this.query = query;
    }

    @Override
    public void onPreExecute()
    {

    }

    @Override
    public void onPostExeute(JSONObject jsonobject)
    {
        PayResultResponse payResultResponse = (PayResultResponse) PayResultResponse.parse(PayResultResponse.class, jsonobject);
        // 106: the payment is still being processed
        if (106 == payResultResponse.getHeader().code)
        {
            // Each pending response spends one retry and schedules the next query after the
            // interval. For example, starting from 12, the thirteenth pending response finds 0 and
            // shows the dialog instead.
            if (query.retryCount > 0)
            {
            	query.retryCount--;
                Logger.info("requestCount ======= " + query.retryCount);
                // 在指定的延时时间后再进行查询
                query.handler.sendEmptyMessageDelayed(2, query.queryIntervalMillis);
            }
            else
            {
                // The loading dialog is closed before the non-cancelable choice dialog appears.
                BankCardFlow.dismissLoading();
                String message = "您的交易正在进行中，点击确定继续等待交易结果，如有疑问请联系客服4000-000-000。";
                
                CommonDialog.Builder builder = new CommonDialog.Builder(query.activity);
    			builder.setTitle("提示").setMessage(message).setCancelable(false)
    					.setPositiveButton("等待交易", new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							dialog.dismiss();
    							// Choosing to wait restores the full 12 retries and queries
    							// immediately instead of after the interval.
    							query.retryCount = 12; // reset the count
        			    		BankCardFlow.showLoading(query.activity);
        			    		query.handler.sendEmptyMessage(2);
    						}
    					});
    			builder.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// Closing stops polling and reports onCancel to the listener.
    					query.handler.removeMessages(2);
                        query.finished = true;
                        query.listener.onCancel();
    				}
    			});
    			builder.show();
                
            }
        }
        else if (0 == payResultResponse.getHeader().code)
        {
            // Code 0 is success.
            query.handler.removeMessages(2);
            query.finished = true;
            query.listener.onSuccess();
        }
        else if(!TextUtils.isEmpty(payResultResponse.getPageId())){
        	// A non-empty page id goes to onPageRedirect without setting finished or removing
        	// message 2, and the listener decides the next screen.
        	query.listener.onPageRedirect(payResultResponse.getHeader().message, payResultResponse.getPageId());
        }
        else
        {

            query.handler.removeMessages(2);
            query.finished = true;
            // Any other code ends polling through onError, with a fixed payment-failed text when
            // the header message is empty.
            String message = payResultResponse.getHeader().message;
            if (TextUtils.isEmpty(message)){
                message = "订单支付失败";
            }
            query.listener.onError(message);
        }

    }

    @Override
    public void onError(JSONObject jsonobject)
    {
        // Request errors end polling. The text falls back to the aipay_pay_fail resource when
        // ErrMsg is absent or JSON null, and keeps that fallback if reading it throws.
        query.handler.removeMessages(2);
        query.finished = true;
        String str = ResourceUtils.getString(AppContext.getInstance().getContext(), "aipay_pay_fail");
        if (!jsonobject.isNull("ErrMsg"))
            try
            {
                str = jsonobject.getString("ErrMsg");
            }
            catch (JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
        
        try
        {
            jsonobject.getInt("RetCode");
        }
        catch (JSONException jsonexception1)
        {
            jsonexception1.printStackTrace();
        }
        query.listener.onError(str);
    }

    @Override
    public void dismissPD()
    {

    }

}
