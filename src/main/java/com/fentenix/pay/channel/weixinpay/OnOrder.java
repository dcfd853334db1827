/*
 * Builds an order request from an OrderBean, sends it through the shared HttpReqTask, and turns
 * the JSON reply into an OrderMsgResponse passed to the caller's callback. The success and error
 * replies are both decoded into OrderRsp and copied the same way: order info and view schema only
 * when present, header code and message and the request's pay info always. A success reply that
 * decodes to null becomes a failure with code 1001 and a localized message.
 */
package com.fentenix.pay.channel.weixinpay;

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
	
	//下单
	final void placeOrder(final Context context, final OrderBean orderBean,
			final AbstractAsyncTask.Callback callback) {
		// Both checks throw before any request is sent, so a bad call never reaches the network.
		if(orderBean == null){
			throw new IllegalArgumentException("order params is invalid");
		}
    	if(callback == null){
			throw new IllegalArgumentException("order callback is invalid");
		}
		OrderReq req;
		// The request is built from the pay channel's PayType plus six bean fields.
		req = new OrderReq(orderBean.getPayChannel().PayType,
				orderBean.getPayInfo(),
				orderBean.getFeeID(), 
				orderBean.getFinalPayPrice(), 
				orderBean.getIgnoreLast(), 
				orderBean.getPayPwd(), 
				orderBean.getTransID());
		Logger.info(req.toString());
		
		HttpReqTask.getInstance().order(req, new ResponseCallback() {
			@Override
			public void onPreExecute(){	}
			@Override
			public void onPostExeute(JSONObject JsonRet) {
				// A null result here means the JSON could not be read as an order reply.
				OrderRsp ret = Response.decodeJson(OrderRsp.class, JsonRet);
				if (ret != null) {
					OrderMsgResponse resp = new OrderMsgResponse();
					if (ret.getOrderInfo() != null) {
						resp.OrderID = ret.getOrderInfo().OrderID;
						resp.PayChannel_child = ret.getOrderInfo().payChannel;
						resp.PayParam = ret.getOrderInfo().PayParam;
					}
					if (ret.getView() != null) {
						resp.view_Schema = ret.getView();
					}
					// RetCode from the header is what callers branch on, for example 0 for a
					// placed order.
					resp.RetCode = ret.getmHeader().RetCode;
					resp.ErrorMsg = ret.getmHeader().ErrMsg;
					// PayInfo comes from the request bean, not the reply, so the caller gets back
					// what it sent.
					resp.PayInfo = orderBean.getPayInfo();
					if (callback != null) {
						callback.onCallback(resp);
					}
				} else {
					Logger.error("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse resp = new OrderMsgResponse();
					Logger.error("消息格式错误.json=[" + JsonRet.toString() + "]非下单协议");
					// 1001 is the fixed code for a reply that could not be decoded.
					resp.RetCode = 1001;
					resp.ErrorMsg = ResourceUtils.getString(context,
							"ipay_common_pay_fail");
					if (callback != null) {
						callback.onCallback(resp);
					}
				}
			}
			@Override
			public void onError(JSONObject JsonRet) {
				Logger.error("订单请求响应onError回调!!!");
				OrderRsp ret;
				OrderMsgResponse resp;
				// The error reply is decoded and copied exactly like the success reply, then its
				// message is logged.
				ret = Response.decodeJson(OrderRsp.class, JsonRet);
				resp = new OrderMsgResponse();
				if(ret.getOrderInfo() != null){
					resp.OrderID = ret.getOrderInfo().OrderID;
					resp.PayChannel_child = ret.getOrderInfo().payChannel;
					resp.PayParam = ret.getOrderInfo().PayParam;
				}
				if(ret.getView() != null){
					resp.view_Schema = ret.getView();
				}
				resp.RetCode = ret.getmHeader().RetCode;
				resp.ErrorMsg = ret.getmHeader().ErrMsg;
				resp.PayInfo = orderBean.getPayInfo();
				Logger.error(resp.ErrorMsg);
				if(callback != null){
					callback.onCallback(resp);
				}
			}
			@Override
			public void dismissPD(){ }
		});
	}
}
