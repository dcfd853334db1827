/*
 * Places an order for the SMS pay channel. requestOrder turns an OrderBean into an OrderReq, sends
 * it through the shared HttpReqTask instance, and hands an OrderMsgResponse built from the
 * asynchronous reply to the given callback. No bind flag is set on this request. Every message
 * passed on carries the bean's own pay info, including the one built when the reply cannot be
 * decoded.
 */
package com.fentenix.pay.channel.smspay;

import android.content.Context;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.net.ResponseCallback;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class OnOrder{
	private static final String TAG = OnOrder.class.getSimpleName();
	
	
	
	/**
	 * A null bean or callback throws IllegalArgumentException before anything is sent; the result
	 * arrives later through onPostExeute or onError.
	 */
	final void requestOrder(final Context context, final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null)
			throw new IllegalArgumentException("order params is invalid");
		if (callback == null)
			throw new IllegalArgumentException("order callback is invalid");
		
		final OrderReq orderReq = new OrderReq(
				orderBean.getPayChannel().PayType,
				orderBean.getPayInfo(),
				orderBean.getFeeID(),
				orderBean.getFinalPayPrice(), 
				orderBean.getIgnoreLast(),
				orderBean.getPayPwd(),
				orderBean.getTransID());
		
		 Logger.debug(orderReq.toString());
		HttpReqTask.getInstance().order(orderReq, new ResponseCallback() {
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onPostExeute(JSONObject results) {
				// A null result from decodeJson means the reply did not fit the order protocol and
				// sends control to the else branch.
				OrderRsp resp = Response.decodeJson(OrderRsp.class, results);
				if (resp != null) {
					OrderMsgResponse msg = new OrderMsgResponse();
					// Order info and view are optional; when one is missing, the fields it would
					// fill keep the values a new OrderMsgResponse starts with.
					if (null != resp.getOrderInfo()) {
	                     msg.OrderID = resp.getOrderInfo().OrderID;
	                     msg.PayChannel_child=resp.getOrderInfo().payChannel;
	                     msg.PayParam = resp.getOrderInfo().PayParam;
					}
					if (null != resp.getView()) {
	                     msg.view_Schema = resp.getView();
					}
					msg.RetCode = resp.getmHeader().RetCode;
					msg.ErrorMsg = resp.getmHeader().ErrMsg;
					// PayInfo echoes the request bean rather than anything in the reply.
					msg.PayInfo = orderBean.getPayInfo();
					if (callback != null) {
						callback.onCallback(msg);
					}
				} else {
					Logger.info("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse msg = new OrderMsgResponse();
					Logger.info("消息格式错误.json=[" + results.toString() + "]非下单协议");
					// With nothing decoded, RetCode is set to 1001 and ErrorMsg to the localized
					// ipay_common_pay_fail text, while PayInfo is still copied from the bean.
					msg.RetCode = 1001;
					msg.ErrorMsg = ResourceUtils.getString(context, "ipay_common_pay_fail");
					msg.PayInfo = orderBean.getPayInfo();
					if (callback != null) {
						callback.onCallback(msg);
					}
				}
			}
			
			@Override
			public void onError(JSONObject results) {
				Logger.info("订单请求响应onError回调!!!");
				// Error bodies are decoded into the same fields as normal replies, and the server
				// message is logged before the message is passed on.
				OrderRsp resp = Response.decodeJson(OrderRsp.class, results);
				OrderMsgResponse msg = new OrderMsgResponse();
				if (null != resp.getOrderInfo()) {
                     msg.OrderID = resp.getOrderInfo().OrderID;
                     msg.PayChannel_child=resp.getOrderInfo().payChannel;
                     msg.PayParam = resp.getOrderInfo().PayParam;
				}
				if (null != resp.getView()) {
                     msg.view_Schema = resp.getView();
				}
				msg.RetCode = resp.getmHeader().RetCode;
				msg.ErrorMsg = resp.getmHeader().ErrMsg;
				msg.PayInfo = orderBean.getPayInfo();
				Logger.info(msg.ErrorMsg);
				if (callback != null) {
					callback.onCallback(msg);
				}
			}
			
			@Override
			public void dismissPD() {
			}
		});
		
		
	}
}
