/*
 * Runs one order request through OnOrder and turns its reply into calls on the caller's
 * PayCallback. startPay stores the order and callback in fields that the asynchronous callback
 * reads later, so a second startPay on the same handler before the first reply arrives makes that
 * reply go to the newer callback. Each reply first signals OnorderSuccess, logs an analytics
 * event, then branches on the return code.
 */
package com.fentenix.pay.channel.fentenix;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import java.util.HashMap;

public class FenteNixHandler implements PayChannelInterface {
	static final String TAG = FenteNixHandler.class.getSimpleName();
	
	OrderBean orderBean;
	PayCallback payCallback;
	
	public FenteNixHandler(){
		
	}
	
	@Override
	public void startPay(OrderBean order, PayCallback payCallback, Activity activity) {
		this.orderBean = order;
		this.payCallback = payCallback;
		Logger.debug("----------   FENTENIX START -----  ");
		OnOrder onOrder = new OnOrder();
		// The callback casts its argument to OrderMsgResponse, the type OnOrder delivers on its
		// success, malformed-reply and error paths.
		onOrder.requestOrder(activity, orderBean, new AbstractAsyncTask.Callback(){
			@Override
			public void onCallback(Object object) {
				OrderMsgResponse msgResponse = (OrderMsgResponse) object;
				Logger.debug("---------------  code :"+msgResponse.getRetCode());
				Logger.debug("-----===-------   msg :"+msgResponse.getErrorMsg());
				FenteNixHandler.this.payCallback.OnorderSuccess();
							
				HashMap<String, String> event = new HashMap<String, String>();
				event.put("code", msgResponse.getRetCode()+"");
				// PayType is "recharge" when the order's fee ID is null or empty, per
				// TextUtils.isEmpty, and "pay" otherwise.
				if(TextUtils.isEmpty(orderBean.getFeeID())){
					event.put("PayType", "recharge");
				}else{
					event.put("PayType", "pay");
				}
				
				if(msgResponse.view_Schema != null){
					event.put("LeadRegFlag", msgResponse.view_Schema.getLeadRegFlag()+"");
				}
				
				AnalyticsSession.trackEvent("ipay_interface", event);

				// Code 0 reports success, codes 6110 and 6111 go to onQueryPrev along with the
				// order's channel, and any other code is reported as a failure.
				if (msgResponse.getRetCode() == 0) {
					FenteNixHandler.this.payCallback.onPaySuccess(msgResponse.getOrderID(), msgResponse.view_Schema);
				} else if (msgResponse.getRetCode() == 6111 || msgResponse.getRetCode() == 6110) {
					FenteNixHandler.this.payCallback.OnorderSuccess();
					FenteNixHandler.this.payCallback.onQueryPrev(msgResponse.getOrderID(), orderBean.getPayChannel(), msgResponse.getRetCode(), msgResponse.getErrorMsg());
				} else {
					// An absent or empty order ID reaches onOrderFail as "" rather than null.
					String OrderID = "";
					if (!TextUtils.isEmpty(msgResponse.getOrderID())) {
						OrderID = msgResponse.getOrderID();
					}
					FenteNixHandler.this.payCallback.onOrderFail(OrderID,msgResponse.getRetCode(), msgResponse.getErrorMsg(),msgResponse.getPayInfo(),msgResponse.view_Schema);
				}
			}
			
		});
	}

}
