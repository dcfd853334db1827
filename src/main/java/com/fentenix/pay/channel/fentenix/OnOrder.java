/*
 * Sends an order request built from an OrderBean through the HttpReqTask singleton and hands the
 * caller's callback one OrderMsgResponse per reply. onPostExeute and onError both copy order info,
 * view schema and header code and message into that response. A reply that does not decode as an
 * order reply gets code 1001 and a localized failure message instead.
 */
package com.fentenix.pay.channel.fentenix;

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

/**
 * 下单请求接口
 */
public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();
	/**
	 * Throws IllegalArgumentException for a null order or callback before any request is made. The
	 * order's pay channel must also be non-null, because its PayType is read directly.
	 */
	final void requestOrder(final Context context,final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}

		// These are positional constructor arguments, in this order: PayType, pay info, fee ID,
		// final price, ignore-last flag, pay password and transaction ID.
		OrderReq orderReq = new OrderReq(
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
			public void onPostExeute(JSONObject rspJson) {
				
					// When decodeJson returns null, control goes to the 1001 branch below.
					OrderRsp orderRsp = Response.decodeJson(OrderRsp.class, rspJson);
					if(orderRsp != null){ //下单消息格式正确
						OrderMsgResponse msgResponse = new OrderMsgResponse();
						// Without order info, OrderID, PayChannel_child and PayParam keep the
						// values a new OrderMsgResponse starts with.
						if(orderRsp.getOrderInfo() != null){
							msgResponse.OrderID = orderRsp.getOrderInfo().OrderID;
							msgResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
							msgResponse.PayParam = orderRsp.getOrderInfo().PayParam;
						}
						
						if(orderRsp.getView() != null){
							msgResponse.view_Schema = orderRsp.getView();
						}
						
						msgResponse.RetCode = orderRsp.getmHeader().RetCode;
						msgResponse.ErrorMsg = orderRsp.getmHeader().ErrMsg;
						// PayInfo is copied from the outgoing order, not from the reply.
						msgResponse.PayInfo = orderBean.getPayInfo();
						if (callback != null) {
							callback.onCallback(msgResponse);
						}
					}else{//下单消息格式错误,非下单协议
						Logger.error("订单请求响应为空或者CmdID不对!!!");
						OrderMsgResponse msgResponse = new OrderMsgResponse();
						
						Logger.error("消息格式错误.json=[" + rspJson.toString()
								+ "]非下单协议");
						// 1001 is set here locally rather than read from the server, and it is
						// paired with the "ipay_common_pay_fail" string resource.
						msgResponse.RetCode = 1001;
						msgResponse.ErrorMsg = ResourceUtils.getString(context, "ipay_common_pay_fail");
						if (callback != null) {
							callback.onCallback(msgResponse);
						}
					}

			}

			@Override
			public void onError(JSONObject errorResult) {
				 Logger.error("订单请求响应onError回调!!!");
				 
				 // The error body goes through the same decode and field-by-field mapping as a
				 // normal reply, so the caller receives the server's own RetCode and ErrMsg here
				 // too.
				 OrderRsp	orderRsp = Response.decodeJson(OrderRsp.class, errorResult);
				 OrderMsgResponse msgResponse = new OrderMsgResponse();
				 
				 if(orderRsp.getOrderInfo() != null){
						msgResponse.OrderID = orderRsp.getOrderInfo().OrderID;
						msgResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						msgResponse.PayParam = orderRsp.getOrderInfo().PayParam;
					}
				 
				 if(orderRsp.getView() != null){
					 msgResponse.view_Schema = orderRsp.getView();
				 }
				 
				 msgResponse.RetCode = orderRsp.getmHeader().RetCode;
				 msgResponse.ErrorMsg = orderRsp.getmHeader().ErrMsg;
				 msgResponse.PayInfo = orderBean.getPayInfo();

				Logger.error(msgResponse.ErrorMsg);
				 if (callback != null) {
					callback.onCallback(msgResponse);
				}				
			}

			@Override
			public void dismissPD() {
			}

		});
	}

}
