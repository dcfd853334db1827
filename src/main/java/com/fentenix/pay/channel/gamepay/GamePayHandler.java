/*
 * Hands a card-style payment to GamepayActivity and relays its outcome back to the caller.
 * startPay publishes the order through a static field and installs a Handler on the
 * GamePayApplication singleton before starting the activity, because GamepayActivity reads both in
 * onCreate. The activity side posts OrderMsgResponse messages to that Handler, and the return code
 * in each one chooses the PayCallback method.
 */
package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.Logger;

public class GamePayHandler implements PayChannelInterface{
	private Activity activity;
	private PayCallback payCallback;
	/**
	 * The field is static so GamepayActivity can read the current order without an Intent extra,
	 * and each startPay overwrites it.
	 */
	protected static OrderBean orderBean;
	
	private static final String TAG = GamePayHandler.class.getSimpleName();
	/**
	 * INTENT_KEY and INTENT_KEY_RESULT both hold the class's simple name.
	 */
	public static final String INTENT_KEY = TAG;
	public static final int REQUEST_CODE = 1000;
	public static final String INTENT_KEY_RESULT = TAG;
	/**
	 * This return code makes the handler call update(1) instead of reporting an outcome.
	 */
	public static final int CARD_PAY_CODE = -1234;
	public GamePayHandler(){

	}
	
	@Override
	public void startPay(OrderBean order, PayCallback payCallback, Activity activity) {
		Logger.debug("----------- game  pay  start ----");
		Logger.debug(order.toString());
		this. activity = activity;
		this.payCallback = payCallback;
		GamePayHandler.orderBean = order;
		
		// A Handler built with no arguments binds to the calling thread's Looper, so startPay has
		// to run on a thread that has one.
		GamePayApplication.getInstance().setHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				OrderMsgResponse orderMsgResponse = (OrderMsgResponse) msg.obj;
				Logger.debug("-----------:" + orderMsgResponse.RetCode);
				Logger.debug("-----------:" + orderMsgResponse.getErrorMsg());
				
				
				if(orderMsgResponse.RetCode == 0){
					GamePayHandler.this.payCallback.onPaySuccess(orderMsgResponse.OrderID, orderMsgResponse.view_Schema);
				}else if (orderMsgResponse.RetCode == -101) {
					GamePayHandler.this.payCallback.onPayCancel(-101);
				} else if (orderMsgResponse.getRetCode() == 6111 || orderMsgResponse.getRetCode() == 6110) {
					GamePayHandler.this.payCallback.OnorderSuccess();
					GamePayHandler.this.payCallback.onQueryPrev(orderMsgResponse.getOrderID(), orderBean.getPayChannel(), orderMsgResponse.getRetCode(), orderMsgResponse.getErrorMsg());
				}	else if (orderMsgResponse.getRetCode() == 9876) {
					// Code 9876 fails with an empty order ID and no view schema, unlike the
					// general failure branch below.
					GamePayHandler.this.payCallback.onOrderFail("",orderMsgResponse.RetCode,orderMsgResponse.ErrorMsg,null);
				} else if (orderMsgResponse.getRetCode() == CARD_PAY_CODE ){
					GamePayHandler.this.payCallback.update(1);
				} else {
					String OrderID = "";
					if (!TextUtils.isEmpty(orderMsgResponse.getOrderID())) {
						OrderID = orderMsgResponse.getOrderID();
					}
					GamePayHandler.this.payCallback.onOrderFail(OrderID,orderMsgResponse.getRetCode(), orderMsgResponse.getErrorMsg(),orderMsgResponse.getPayInfo(),orderMsgResponse.view_Schema);
				}
				
				super.handleMessage(msg);
			}
			
		});
		
		// OnorderSuccess fires before the activity opens, so callers see it ahead of any result.
		payCallback.OnorderSuccess();

		
		Intent intent = new Intent();
		intent.setClass(activity, GamepayActivity.class);
		activity.startActivity(intent);
	}
	
}
