/*
 * Every order answer first reports OnorderSuccess and then branches on its return code. Code 0
 * with a pay parameter goes to the wallet. Code 0 without one, and any code other than 6110 or
 * 6111, becomes an order failure. Codes 6110 and 6111 go to onQueryPrev. The order and callback
 * are kept in fields that the nested callbacks read when they run, not when startPay is called.
 */
package com.fentenix.pay.channel.baidupay;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.Constants;
import com.baidu.android.pay.PayCallBack;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.pay.channel.alipay.OnOrder;
import com.fentenix.utils.Logger;

/**
 * 钱包支付 (PayType 16): places the order through the same order step as Alipay (alipay.OnOrder),
 * hands its PayParam (the wallet's order text) to the wallet SDK's doPay, and maps the wallet's
 * state code onto PayCallback.
 */
public class BaiduPayHandler implements PayChannelInterface {
	public static final String TAG = BaiduPayHandler.class.getSimpleName();
	OrderBean orderBean;
	PayCallback payCallback;

	@Override
	public void startPay(OrderBean order, PayCallback callback, final Activity activity) {
		// Each startPay overwrites these fields, so a call made before an earlier order has
		// answered changes the callback that the earlier order's results reach.
		this.orderBean = order;
		this.payCallback = callback;
		Logger.info("----- ------baidupay   start-------------");
		new OnOrder().placeOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object obj) {
				final OrderMsgResponse msgResponse = (OrderMsgResponse) obj;
				Logger.info("------------------resp :" + msgResponse.getRetCode());
				payCallback.OnorderSuccess();
				if (msgResponse.getRetCode() == 0) {
					// A placed order with an empty pay parameter cannot be handed to the wallet,
					// so it is reported as order failure 600, keeping the order id, with a message
					// saying the channel is under maintenance and another method should be used.
					if (TextUtils.isEmpty(msgResponse.getPayParam())) {
						payCallback.onOrderFail(msgResponse.getOrderID(), 600, "支付通道维护中，请使用其他方式支付", null);
						return;
					}
					BaiduPay.getInstance().doPay(activity, msgResponse.getPayParam(), new PayCallBack() {
						@Override
						public void onPayResult(int stateCode, String payDesc) {
							Logger.debug("---baidupay state :" + stateCode + " " + payDesc);
							// 0 paid and 1 paying are confirmed by the order query; 2 is the user's
							// cancel; any other state is a failure.
							if (stateCode == Constants.PAY_STATUS_SUCCESS) {
								payCallback.onPaySuccess(msgResponse.getOrderID(), msgResponse.getView_Schema());
							} else if (stateCode == Constants.PAY_STATUS_PAYING) {
								payCallback.onPaying(msgResponse.getOrderID(), msgResponse.getView_Schema());
							} else if (stateCode == Constants.PAY_STATUS_CANCEL) {
								payCallback.onPayCancel(-101);
							} else {
								payCallback.onPayFail(msgResponse.getOrderID(), stateCode, payDesc, msgResponse.getView_Schema());
							}
						}

						@Override
						public boolean isHideLoadingDialog() {
							return false;
						}
					});
				} else if (msgResponse.getRetCode() == 6111 || msgResponse.getRetCode() == 6110) {
					// Only codes 6110 and 6111 take this path, and they pass the order's pay
					// channel along with the code and the error message.
					payCallback.onQueryPrev(msgResponse.getOrderID(), orderBean.getPayChannel(), msgResponse.getRetCode(), msgResponse.getErrorMsg());
				} else {
					// A null or empty order id is passed on as "", so onOrderFail always gets a
					// string.
					String id = TextUtils.isEmpty(msgResponse.getOrderID()) ? "" : msgResponse.getOrderID();
					payCallback.onOrderFail(id, msgResponse.getRetCode(), msgResponse.getErrorMsg(), msgResponse.getPayInfo(), msgResponse.getView_Schema());
				}
			}
		});
	}
}
