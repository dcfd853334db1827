/*
 * Places the order as soon as it is created, then launches the UnionPay plugin and turns its
 * result into PayCallback calls. onCreate reads the OrderBean from the intent and submits it
 * through OnOrder. The reply either starts the plugin with the returned pay param, sends codes
 * 6111 and 6110 to onQueryPrev, or reports an order failure and finishes. onActivityResult reads
 * "pay_result", logs an analytics event and maps success, fail and cancel to the static
 * UpPayHandler.mCallback before finishing. payInfo is set only on a successful order, which is the
 * path that starts the plugin and leads to onActivityResult.
 */
package com.fentenix.pay.channel.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

public class UpPayResultActivity extends BaseActivity {

	static final String TAG = UpPayResultActivity.class.getSimpleName();
	Activity activity;
	OrderBean orderBean;
	PayInfoBean payInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both data and its extras are assumed to be non-null here.
		Bundle bundle = data.getExtras();
		String result = bundle.getString("pay_result");
		Map<String, String> eventinfo = new HashMap<String, String>();
		eventinfo.put("code", result);
		 
			if(TextUtils.isEmpty(orderBean.getFeeID())){
			eventinfo.put("PayType", "充值");
		}else{
			eventinfo.put("PayType", "支付");
		}
		AnalyticsSession.trackEvent("cupay_return_code", eventinfo);
		// Results are mapped only for REQUEST_CODE_PAY (10); any other code, or a result string
		// other than the three checked, reports nothing and just finishes.
		if (requestCode == UpPayHandler.REQUEST_CODE_PAY) {
			if ("success".equals(result)) {

				UpPayHandler.mCallback.onPaySuccess(payInfo.getOrderID(),
						payInfo.getView_Schema());
			} else if ("fail".equals(result)) {
				UpPayHandler.mCallback.onPayFail(payInfo.getOrderID(), 10, "fail",
						payInfo.getView_Schema());

			} else if ("cancel".equals(result)) {
				UpPayHandler.mCallback.onPayCancel(-101);

			}
		}
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		orderBean = (OrderBean) getIntent()
				.getSerializableExtra(UpPayHandler.TAG);
		new OnOrder().submitOrder(activity, orderBean, new AbstractAsyncTask.Callback() {

			@Override
			public void onCallback(Object object) {
				OrderMsgResponse orderMsgResponse = (OrderMsgResponse) object;
				Logger.info(" -------------order id : " + orderMsgResponse.OrderID);
				Logger.info("++++++++++++++code :" + orderMsgResponse.getRetCode());
				Logger.info("++++++++++++++PayParam :"
						+ orderMsgResponse.getPayParam());

				String orderId = "";

				// orderId stays "" when the reply carries no ID, and is passed that way to
				// onOrderFail.
				if (!TextUtils.isEmpty(orderMsgResponse.getOrderID())) {
					orderId = orderMsgResponse.getOrderID();

					UpPayHandler.mCallback.updateOrderID(orderId);

				}
				Map<String, String> eventinfo = new HashMap<String, String>();
				eventinfo.put("code", orderMsgResponse.getRetCode() + "");

				if(TextUtils.isEmpty(orderBean.getFeeID())){
					eventinfo.put("PayType", "充值");
				}else{
					eventinfo.put("PayType", "支付");
				}
				AnalyticsSession.trackEvent("cupay_interface", eventinfo);
				// Called for every reply before RetCode is checked, including failures.
				UpPayHandler.mCallback.OnorderSuccess();
				if (orderMsgResponse.getRetCode() == 0) {
					payInfo = new PayInfoBean();
					payInfo.setOrderID(orderMsgResponse.getOrderID());
					payInfo.setPayParam(orderMsgResponse.getPayParam());
					// RetCode 0 with an empty pay param counts as the channel being unavailable
					// and is reported as code 600.
					if (!TextUtils.isEmpty(orderMsgResponse.getPayParam())) {

						UpPayHandler.mCallback.update(0);
						// 启动银联支付插件
						UPPayAssistEx.startPayByJAR(activity, PayActivity.class,
								null, null, payInfo.getPayParam(), "00");
					} else {
						UpPayHandler.mCallback.onOrderFail(orderId, 600,
								"支付通道维护中，请使用其他方式支付", null);
						finish();
					}
				} else {
					
					// Codes 6110 and 6111 go to onQueryPrev with the order ID and channel, and the
					// activity returns before the generic failure report.
					if(orderMsgResponse.getRetCode() == 6111 ||orderMsgResponse.getRetCode() == 6110){
						
						UpPayHandler.mCallback.onQueryPrev(orderMsgResponse.getOrderID(), orderBean.getPayChannel(), orderMsgResponse.getRetCode(), orderMsgResponse.getErrorMsg());
						finish();
						return;
					} 
					UpPayHandler.mCallback.onOrderFail(orderId,
							orderMsgResponse.getRetCode(),
							orderMsgResponse.getErrorMsg(),
							orderMsgResponse.getPayInfo(),orderMsgResponse.view_Schema);
					finish();

				}
			}
		});

	}

}
