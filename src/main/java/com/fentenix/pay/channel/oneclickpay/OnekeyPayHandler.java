/*
 * Runs the one-key payment channel: it places an order, inspects the answer and, for a clean
 * order, starts the bank card flow with a token taken from the order's pay parameters. startPay
 * stores the activity, order bean and PayCallback in fields and passes the order to OnOrder. Its
 * callback logs an analytics event, then picks one of four outcomes from the lead registration
 * flag and the return code. Only the RetCode 0 branch fills mPayInfo and calls startBankCardFlow,
 * which reads mPayInfo, mCallback and activity, so startPay must run first. Every outcome is
 * reported through the stored PayCallback.
 */
package com.fentenix.pay.channel.oneclickpay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.pay.BankCardFlow;
import com.fentenix.fastpay.callback.PayListener;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;

public class OnekeyPayHandler implements PayChannelInterface {
	final static String TAG = OnekeyPayHandler.class.getSimpleName();
	private Activity activity;
	OrderBean mOrderBean;
	PayInfoBean mPayInfo;
	PayCallback mCallback;

	/**
	 * Calls update(0) first. It then ends either with onPayCancel(-101) when no token is found, or
	 * later in one of the listener methods below once BankCardFlow reports back.
	 */
	final void startBankCardFlow() {
		Logger.debug("Entry fastpay");
		mCallback.update(0);
		String quickPayTokenID = "";
		// Pay parameters that cannot be parsed as JSON are only logged; the token stays empty and
		// the early exit below is taken.
		try {
			JSONObject json = new JSONObject(mPayInfo.getPayParam());
			// isNull is true both for a missing key and for a JSON null, so {"TokenID":null} and
			// {} both give an empty token.
			quickPayTokenID = json.isNull("TokenID")?"":json.getString("TokenID");
		} catch (Exception e) {
			Logger.error("---:"+e.toString());
		}
		
		// Without a token the bank card flow cannot be started
		if (TextUtils.isEmpty(quickPayTokenID)) {
			Logger.info("一键支付失败");
			mCallback.onPayCancel(-101);
			return;
		}

		
		// The whole pay parameter string is passed along with the token extracted from it.
		BankCardFlow.startFlow(activity, quickPayTokenID, mPayInfo.getPayParam(),
				new PayListener() {
					@Override
					public void onSuccess() {
						Logger.info("一键支付成功");
						if (mCallback != null) {
							mCallback.onPaySuccess(mPayInfo.getOrderID(), mPayInfo.getView_Schema());
						}
					}

					@Override
					public void onFailure() {
						// Failure and cancel are reported with the same -101 as the missing-token
						// case, so the caller cannot tell these three apart.
						Logger.info("一键支付失败");
						if (mCallback != null) {
							mCallback.onPayCancel(-101);
						}
					}

					@Override
					public void onCancel() {
						Logger.info("一键支付取消");
						if (mCallback != null) {
							mCallback.onPayCancel(-101);
						}
					}
				});

	}

	@Override
	public void startPay(OrderBean orderBean, PayCallback callback,Activity activity) {
		Logger.debug("------------ one key Pay  start ");
		Logger.debug("------------ orderBean:"+orderBean.toString());
		this.activity = activity;
		this.mOrderBean = orderBean;
		this.mCallback = callback;
		new OnOrder().requestOrder(activity, orderBean, new AbstractAsyncTask.Callback() {

            @Override
            public void onCallback(Object obj) {
            	// OnOrder passes an OrderMsgResponse on every path, which this cast relies on.
            	OrderMsgResponse orderMsgResponse = (OrderMsgResponse) obj;
            	mCallback.OnorderSuccess();
            	 Logger.debug("------------------OrderID :" + orderMsgResponse.OrderID);
                Logger.debug("------------------resp :" + orderMsgResponse.getRetCode());
                Logger.debug("------------------Msg  :" + orderMsgResponse.getErrorMsg());
                Logger.debug("------------------getPayParam  :" + orderMsgResponse.getPayParam());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("code", orderMsgResponse.getRetCode()+"");
                // An empty or null fee ID marks a recharge and any other fee ID a payment; for
                // example, fee ID "" gives PayType "recharge".
                if (TextUtils.isEmpty(mOrderBean.getFeeID())) {
                	map.put("PayType", "recharge");
				} else {
					map.put("PayType", "pay");
				}
                if(orderMsgResponse.view_Schema != null) {
                	map.put("LeadRegFlag", orderMsgResponse.view_Schema.getLeadRegFlag()+"");
                }
                AnalyticsSession.trackEvent("ifastpay_interface", map);
                // This check comes before the return code, so a nonzero lead registration flag
                // leads to onOrderFail even when RetCode is 0.
                if(orderMsgResponse.view_Schema != null && orderMsgResponse.view_Schema.getLeadRegFlag() !=0) {
                	mCallback.onOrderFail(orderMsgResponse.OrderID, orderMsgResponse.RetCode, orderMsgResponse.ErrorMsg,orderMsgResponse.getPayInfo()
                			,orderMsgResponse.view_Schema);
				}else if (orderMsgResponse.getRetCode() == 0) {
					Logger.debug("------------------PayChannel:"+ orderMsgResponse.getPayChannel_child());

					// mPayInfo must be filled before startBankCardFlow() is called, since it reads the
					// pay parameters, order ID and view from it.
					mPayInfo = new PayInfoBean();
					mPayInfo.setOrderID(orderMsgResponse.getOrderID());
						// PayChannel_child is copied only when the reply carried one; otherwise it
						// stays unset on the new PayInfoBean.
						if (null != orderMsgResponse.getPayChannel_child()) {
							mPayInfo.setPayChannel_child(orderMsgResponse.getPayChannel_child());
						}
					mPayInfo.setPayParam(orderMsgResponse.getPayParam());
					// The channel type comes from the original order bean, not from the reply.
					mPayInfo.setPayChannel(mOrderBean.getPayChannel().PayType);
					mPayInfo.setPayInfo(orderMsgResponse.getPayInfo());
					if (null != orderMsgResponse.getView_Schema()) {
						mPayInfo.setView_Schema(orderMsgResponse.getView_Schema());
					}
					 Logger.debug("------------------resp.getPayInfo()  :" + orderMsgResponse.getPayInfo());
					startBankCardFlow();
				} else if (orderMsgResponse.getRetCode() == 6111 || 
		                   orderMsgResponse.getRetCode() == 6110 ) {
					// Codes 6110 and 6111 do not lead to onOrderFail: OnorderSuccess is called,
					// then onQueryPrev receives the order ID, the bean's channel, the code and the
					// message.
					mCallback.OnorderSuccess();
					mCallback.onQueryPrev(orderMsgResponse.getOrderID(),mOrderBean.getPayChannel(), orderMsgResponse.getRetCode(), orderMsgResponse.getErrorMsg());
				}else {
					// Every other code ends here; a null or empty order ID in the reply is passed
					// on as an empty string.
					String orderID = "";
	                if (!TextUtils.isEmpty(orderMsgResponse.getOrderID())) {
	                	orderID = orderMsgResponse.getOrderID();
	                }
	                int flag = 0;
	                if(orderMsgResponse.view_Schema != null) {
	                	flag=orderMsgResponse.view_Schema.getLeadRegFlag();
	                }
	                // data is the order's pay info (the bound card's JSON) and its view, as the
	                // callback reads them; the local flag computed above is not used.
	                mCallback.onOrderFail(orderID, orderMsgResponse.getRetCode(),
	                                orderMsgResponse.getErrorMsg(),orderMsgResponse.getPayInfo(),orderMsgResponse.view_Schema);
				}				
            }
        });
	}

}
