/*
 * Starts a UnionPay payment by saving the caller's PayCallback in a static field and launching
 * UpPayResultActivity with the order bean as a serializable extra under TAG. The activity reports
 * results through mCallback, so only the callback from the latest startPay can be reached.
 */
package com.fentenix.pay.channel.uppay;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.utils.Logger;

public class UpPayHandler implements PayChannelInterface {

	/**
	 * The request code that UpPayResultActivity.onActivityResult checks before it maps a result.
	 */
	public static final int REQUEST_CODE_PAY = 10;

	public static final String TAG = UpPayHandler.class.getSimpleName();

	public static PayCallback mCallback;
	private Activity activity;

	@Override
	public void startPay(OrderBean orderbean, final PayCallback payCallback,
			Activity activity) {
		this.activity = activity;
		mCallback = payCallback;
		Logger.info(" -------------UpPay start ");

		Intent intent = new Intent(activity, UpPayResultActivity.class);
		intent.putExtra(TAG, orderbean);
		activity.startActivity(intent);
	}

}
