/*
 * Starts a WeChat wap payment by storing the caller's callback in a static field and launching
 * WeixinWapPayActivity with the order as an intent extra.
 */
package com.fentenix.pay.channel.weixinpay;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.utils.Logger;

public class WeixinPayHandler implements PayChannelInterface{
	private Activity activity;
	public static final String TAG = WeixinPayHandler.class.getSimpleName();
	private OrderBean orderBean;
	/**
	 * Static so the launched activity can report back; each startPay overwrites it with the latest
	 * callback.
	 */
	public static PayCallback mCallback;

	@Override
	public void startPay(OrderBean order, PayCallback callback,
			Activity activity) {
		this.activity =activity;
		mCallback = callback;
		orderBean = order;
		Logger.info(" -------------微信wap支付 start ");
				Intent intent = new Intent();
				// The activity reads the order back with this same TAG key.
				intent.putExtra(TAG,
						orderBean);
				intent.setClass(activity, WeixinWapPayActivity.class);
				activity.startActivity(intent);
	}
}
