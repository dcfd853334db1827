/*
 * Builds an order request from an OrderBean, sends it through the HttpReqTask singleton and turns
 * the server's reply into one OrderMsgResponse for the caller's callback. Decoded replies and
 * error bodies both carry over order info, view schema and header code and message. A reply that
 * does not decode becomes code 1001 with localized failure text.
 */
package com.fentenix.pay.channel.gamepay;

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
	 * Throws IllegalArgumentException for a null order or callback before anything is sent. A null
	 * pay channel on the order fails with a NullPointerException when PayType is read.
	 */
	final void requestOrder(final Context context,final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}

		// The arguments are positional: PayType, pay info, fee ID, final price, ignore-last flag,
		// pay password and transaction ID.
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
					// A null result here means the JSON is not an order reply, and control moves
					// to the else branch.
					OrderRsp orderRsp = Response.decodeJson(OrderRsp.class, rspJson);
					if(orderRsp != null){ //下单消息格式正确
						OrderMsgResponse msgResponse = new OrderMsgResponse();
						
						// Order info is optional; when it is absent, the three order fields keep
						// their initial values.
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
						// PayInfo comes from the outgoing order rather than from the reply.
						msgResponse.PayInfo = orderBean.getPayInfo();
						if (callback != null) {
							callback.onCallback(msgResponse);
						}
					}else{//下单消息格式错误,非下单协议
						OrderMsgResponse msgResponse = new OrderMsgResponse();
						
						Logger.error("消息格式错误.json=[" + rspJson.toString()
								+ "]非下单协议");
						// Code 1001 is chosen locally rather than taken from the server, and its
						// text comes from the "ipay_common_pay_fail" string resource of the given
						// context.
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

				 // The error body goes through the same decode and field mapping as a normal
				 // reply, so the server's RetCode and ErrMsg still reach the callback.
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
