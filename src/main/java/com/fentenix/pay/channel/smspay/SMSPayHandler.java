/*
 * Runs the SMS pay channel. startPay stores the order, callback and activity in fields,
 * initialises SmsPay and asks OnOrder to place the order. The reply is tracked by carrier pay
 * type. A reply with ret code 0 and a pay parameter becomes a PayInfoBean, and its pay parameter
 * goes to SmsPay.requestPay; the result reaches RequestPayCallback, which reads this handler's
 * fields. Every other reply goes straight to the callback, as a previous-order query or an order
 * failure.
 */
package com.fentenix.pay.channel.smspay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.sms.pay.SmsPay;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class SMSPayHandler implements PayChannelInterface{
	static final String TAG = SMSPayHandler.class.getSimpleName();
	 /**
	  * Package fields that RequestPayCallback reads; payInfo is only assigned when the order reply
	  * has ret code 0.
	  */
	 OrderBean orderBean;
	 PayCallback callback;
	 Activity activity;
	 PayInfoBean payInfo;
	@Override
	public void startPay(OrderBean orderBean, PayCallback callback,	Activity activity) {
		Logger.debug("------------ sms Pay  start ");
		Logger.debug("------------ orderBean:"+orderBean.toString());
		this.activity = activity;
		this.orderBean = orderBean;
		this.callback = callback;
		// Initialised before the order request, ahead of the later SmsPay.getInstance() call in
		// the reply handler.
		SmsPay.init(activity);
		Logger.debug("------------ sms Pay  init 成功 ");

		new OnOrder().requestOrder(activity, orderBean, new AbstractAsyncTask.Callback(){
			@Override
			public void onCallback(Object obj) {
				OrderMsgResponse resp = (OrderMsgResponse) obj;
				Logger.debug("------------------resp :"+resp.getRetCode());
				Logger.debug("------------------Msg  :"+resp.getErrorMsg());
				Logger.debug("------------------getPayParam  :"+resp.getPayParam());
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", resp.getRetCode()+"");
				// The same recharge/pay tag that RequestPayCallback uses for its return-code
				// events.
				if(TextUtils.isEmpty(orderBean.getFeeID())){
					map.put("PayType","recharge");
				} else{
					map.put("PayType","pay");
				}
				if(orderBean.getPayChannel().PayType == 30){
					AnalyticsSession.trackEvent("10086sms_interface", map);}
				else if(orderBean.getPayChannel().PayType == 31){
					AnalyticsSession.trackEvent("10010sms_interface", map);}
				else if(orderBean.getPayChannel().PayType == 32){
					AnalyticsSession.trackEvent("10000sms_interface", map);}

				// Ret code 0 is the only path that starts an SMS charge, and it also needs a
				// non-empty pay parameter.
				if(resp.getRetCode() == 0){
					Logger.debug("------------------PayChannel:"+resp.getPayChannel_child());
					payInfo = new PayInfoBean();
					payInfo.setOrderID(resp.getOrderID());
					if(null != resp.getPayChannel_child()){
						payInfo.setPayChannel_child(resp.getPayChannel_child());
					}
					payInfo.setPayParam(resp.getPayParam());
					payInfo.setPayChannel(orderBean.getPayChannel().PayType);
					payInfo.setPayInfo(resp.getPayInfo());
					if (resp.view_Schema != null) {
						payInfo.setView_Schema(resp.view_Schema);
					}
					// Without a pay parameter, the order is reported as placed and then failed
					// with code 600.
					if (!TextUtils.isEmpty(resp.getPayParam())) {

						// payInfo must be assigned above before this call, because
						// RequestPayCallback reads it through this handler.
						SmsPay.getInstance().requestPay(activity,payInfo.getPayParam(), new RequestPayCallback(SMSPayHandler.this));

					} else {
						callback.OnorderSuccess();
						callback.onOrderFail(payInfo.getOrderID(), 600,
								"支付通道维护中，请使用其他方式支付", null);
					}
				}else if(resp.getRetCode() == 6111 || resp.getRetCode() == 6110){
					callback.OnorderSuccess();
					callback.onQueryPrev(resp.getOrderID(), orderBean.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
				}else {
					// A missing order id is passed as "" rather than as the reply's own value.
					String orderId = "";
					if (!TextUtils.isEmpty(resp.getOrderID())) {
						orderId = resp.getOrderID();
					}
					callback.OnorderSuccess();
					callback.onOrderFail(orderId, resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(),resp.getView_Schema());
				}
			}
		});
	}

}
