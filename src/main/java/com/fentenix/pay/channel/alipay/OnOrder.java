/*
 * Builds an OrderReq from the OrderBean, logs it and sends it with HttpReqTask. Both the success
 * and the error callback decode the JSON the same way and hand exactly one OrderMsgResponse to the
 * caller. The caller therefore learns of a failure only through its RetCode and ErrorMsg.
 */
package com.fentenix.pay.channel.alipay;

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
 * 支付宝下单: sends the order (/c/pay) and always hands the caller an OrderMsgResponse. The wallet channel
 * (baidupay.BaiduPayHandler) orders through it too.
 */
public class OnOrder {
	private static final String TAG = OnOrder.class.getSimpleName();

	public final void placeOrder(final Context context, final OrderBean orderBean,
			final AbstractAsyncTask.Callback callback) {
		// A null bean or null callback throws before any request is made. getPayChannel() must
		// return a channel, because its PayType is read directly.
		if (orderBean == null) {
			throw new IllegalArgumentException("order params is invalid");
		}
		if (callback == null) {
			throw new IllegalArgumentException("order callback is invalid");
		}
		OrderReq req = new OrderReq(orderBean.getPayChannel().PayType,
				orderBean.getPayInfo(),
				orderBean.getFeeID(),
				orderBean.getFinalPayPrice(),
				orderBean.getIgnoreLast(),
				orderBean.getPayPwd(),
				orderBean.getTransID());
		Logger.info(req.toString());

		HttpReqTask.getInstance().order(req, new ResponseCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject json) {
				callback.onCallback(toMessage(json));
			}

			@Override
			public void onError(JSONObject json) {
				Logger.error("订单请求响应onError回调!!!");
				// The error path decodes the answer as well, so a server error answer still
				// delivers the server's RetCode and message.
				callback.onCallback(toMessage(json));
			}

			@Override
			public void dismissPD() {
			}

			/** The server's answer; one that is no order answer gives 1001. */
			private OrderMsgResponse toMessage(JSONObject json) {
				OrderRsp ret = Response.decodeJson(OrderRsp.class, json);
				OrderMsgResponse resp = new OrderMsgResponse();
				// A reply that does not decode as an order answer becomes RetCode 1001 with the
				// generic pay-failure text.
				if (ret == null) {
					Logger.error("消息格式错误.json=[" + json + "]非下单协议");
					resp.RetCode = 1001;
					resp.ErrorMsg = ResourceUtils.getString(context, "ipay_common_pay_fail");
					return resp;
				}
				// When the answer has no OrderInfo, the order ID, channel and pay parameters keep
				// the response's defaults.
				if (ret.getOrderInfo() != null) {
					resp.OrderID = ret.getOrderInfo().OrderID;
					resp.PayChannel_child = ret.getOrderInfo().payChannel;
					resp.PayParam = ret.getOrderInfo().PayParam;
				}
				resp.view_Schema = ret.getView();
				// RetCode and ErrorMsg always come from the answer's header, whether or not
				// OrderInfo was present.
				resp.RetCode = ret.getmHeader().RetCode;
				resp.ErrorMsg = ret.getmHeader().ErrMsg;
				// PayInfo is copied from the bean that was sent, not from the answer.
				resp.PayInfo = orderBean.getPayInfo();
				return resp;
			}
		});
	}
}
