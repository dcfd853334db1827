/*
 * Builds an OrderReq from an OrderBean, sends it through HttpReqTask and turns the server reply
 * into an OrderMsgResponse for the caller's callback. Success and error replies are both decoded
 * as OrderRsp and copied field by field: order ID, child channel, pay param, view schema, return
 * code and message, plus the bean's pay info. A reply that cannot be decoded on the success path
 * becomes RetCode 1001 with a localized failure message. Callers branch on RetCode, because each
 * decoded reply ends in a single onCallback call.
 */
package com.fentenix.pay.channel.uppay;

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

	/**
	 * A null bean or callback throws IllegalArgumentException at once, before any request is sent.
	 */
	final void submitOrder(final Context context, final OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		if (orderBean == null) {
			throw new IllegalArgumentException("order params is invalid");
		}

		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}

		// The pay type is read from the bean's pay channel, so getPayChannel() must not be null.
		OrderReq orderReq = new OrderReq(orderBean.getPayChannel().PayType, orderBean.getPayInfo(),
				orderBean.getFeeID(), orderBean.getFinalPayPrice(), orderBean.getIgnoreLast(),
				orderBean.getPayPwd(), orderBean.getTransID());

		Logger.info(orderReq.toString());
		HttpReqTask.getInstance().order(orderReq, new ResponseCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject jsonObject) {
				// A null result is treated as a reply that is not an order response.
				OrderRsp orderRsp = Response.decodeJson(OrderRsp.class, jsonObject);
				if (orderRsp != null) {
					OrderMsgResponse orderMsgResponse = new OrderMsgResponse();
					// Order info and view are copied only when present; otherwise those response
					// fields keep their defaults.
					if (null != orderRsp.getOrderInfo()) {
						orderMsgResponse.OrderID = orderRsp.getOrderInfo().OrderID;
						orderMsgResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
						orderMsgResponse.PayParam = orderRsp.getOrderInfo().PayParam;
					}
					if (null != orderRsp.getView()) {
						orderMsgResponse.view_Schema = orderRsp.getView();
					}
					orderMsgResponse.RetCode = orderRsp.getmHeader().RetCode;
					orderMsgResponse.ErrorMsg = orderRsp.getmHeader().ErrMsg;
					orderMsgResponse.PayInfo = orderBean.getPayInfo();
					if (callback != null)
						callback.onCallback(orderMsgResponse);
				} else { // 订单未产城功
					Logger.debug("订单请求响应为空或者CmdID不对!!!");
					OrderMsgResponse orderMsgResponse = new OrderMsgResponse();
					Logger.debug("消息格式错误.json=[" + jsonObject.toString() + "]非下单协议");
					// 1001 is the local code for a reply that could not be decoded.
					orderMsgResponse.RetCode = 1001;
					orderMsgResponse.ErrorMsg = ResourceUtils.getString(context,("ipay_common_pay_fail"));
					if (callback != null)
						callback.onCallback(orderMsgResponse);
				}

			}

            @Override
            public void dismissPD() {
            }

            @Override
			public void onError(JSONObject jsonObject) {
				Logger.debug("订单请求响应onError回调!!!");
				// Error replies are decoded with the same OrderRsp type and copied the same way,
				// so the callback gets the server's RetCode and ErrMsg.
				OrderRsp orderRsp = Response.decodeJson(OrderRsp.class, jsonObject);
				OrderMsgResponse orderMsgResponse = new OrderMsgResponse();

				if (null != orderRsp.getOrderInfo()) {
					orderMsgResponse.OrderID = orderRsp.getOrderInfo().OrderID;
					orderMsgResponse.PayChannel_child = orderRsp.getOrderInfo().payChannel;
					orderMsgResponse.PayParam = orderRsp.getOrderInfo().PayParam;
				}
				if (null != orderRsp.getView()) {
					orderMsgResponse.view_Schema = orderRsp.getView();
				}
				orderMsgResponse.RetCode = orderRsp.getmHeader().RetCode;
				orderMsgResponse.ErrorMsg = orderRsp.getmHeader().ErrMsg;
				orderMsgResponse.PayInfo = orderBean.getPayInfo();

				Logger.debug(orderMsgResponse.ErrorMsg);
				if (callback != null)
					callback.onCallback(orderMsgResponse);
			}
		});

	}
}
