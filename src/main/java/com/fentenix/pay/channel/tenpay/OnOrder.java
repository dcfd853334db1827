/*
 * Places an order with the server for a pay channel and hands the outcome to the caller's callback
 * as an OrderMsgResponse. requestOrder builds an OrderReq from the OrderBean and sends it through
 * HttpReqTask. Both the success reply and the error reply are decoded as OrderRsp and copied field
 * by field into the response. A success reply that cannot be decoded becomes RetCode 1001 with a
 * localised failure message.
 */
package com.fentenix.pay.channel.tenpay;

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

public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();
	 public OnOrder() {
	    }
	 /**
	  * Throws IllegalArgumentException on a null order or a null callback before any request is
	  * made.
	  */
	 final void requestOrder(final Context context,final OrderBean orderBean, final AbstractAsyncTask.Callback callback)
	    {
	        if(orderBean == null)
	            throw new IllegalArgumentException("order params is invalid");
	        if(callback == null)
	            throw new IllegalArgumentException("order callback is invalid");
	        OrderReq orderReq = new OrderReq(orderBean.getPayChannel().PayType, orderBean.getPayInfo(), orderBean.getFeeID(), orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(), orderBean.getPayPwd(),orderBean.getTransID());
	        Logger.debug(orderReq.toString());
	        HttpReqTask.getInstance().order(orderReq, new ResponseCallback() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExeute(JSONObject object) {

					OrderRsp rsp = Response.decodeJson(
							OrderRsp.class, object);

					// A null decode result is treated as a reply that is not an order response.
					if (rsp != null) {
						OrderMsgResponse msgResponse = new OrderMsgResponse();
						// Order id, child channel and pay parameter are left unset when the reply
						// has no order info.
						if(rsp.getOrderInfo() != null){
							msgResponse.OrderID = rsp.getOrderInfo().OrderID;
							msgResponse.PayChannel_child = rsp.getOrderInfo().payChannel;
							msgResponse.PayParam = rsp.getOrderInfo().PayParam;
						}
						if (rsp.getView() != null) {
							msgResponse.view_Schema = rsp.getView();
						}
						msgResponse.RetCode = rsp.getmHeader().RetCode;
						msgResponse.ErrorMsg = rsp.getmHeader().ErrMsg;
						// PayInfo is echoed from the request bean, not taken from the reply, so
						// handlers can pass it on to onOrderFail.
						msgResponse.PayInfo = orderBean.getPayInfo();

						if (callback != null) {
							callback.onCallback(msgResponse);
						}
					} else {
						Logger.error("订单请求响应为空或者CmdID不对!!!");
						OrderMsgResponse msgResponse = new OrderMsgResponse();
						Logger.error("消息格式错误.json=["
								+ object.toString() + "]非下单协议");
						// 1001 is neither 0 nor 6110 or 6111, so TenPayHandler reports it through
						// onOrderFail.
						msgResponse.RetCode = 1001;
						msgResponse.ErrorMsg = ResourceUtils.getString(context,
								"ipay_common_pay_fail");
						if(callback != null) {
							callback.onCallback(msgResponse);
						}
					}
				}

				@Override
				public void onError(JSONObject mResponse) {

					Logger.error("订单请求响应onError回调!!!");

					// The error reply is decoded the same way as a success, and keeps the server's
					// own RetCode and ErrMsg rather than 1001.
					OrderRsp orderRsp = Response.decodeJson(
							OrderRsp.class, mResponse);
					OrderMsgResponse msgResponse = new OrderMsgResponse();
					if(orderRsp.getOrderInfo() != null){
						msgResponse.OrderID = orderRsp.getOrderInfo().OrderID;
						msgResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						msgResponse.PayParam = orderRsp.getOrderInfo().PayParam;
					}
					if (orderRsp.getView() != null) {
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
