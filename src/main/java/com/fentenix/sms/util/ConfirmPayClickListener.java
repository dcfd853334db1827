/*
 * Click handler for the pay dialog's confirm button. It takes the current order from PayStrategy
 * and shows a progress spinner tied to a RequestManager. It then sends the confirm-order request
 * with the SDK sign and closes the pay dialog. The request's outcome arrives in a
 * ConfirmOrderCallback built here with the same order.
 */
package com.fentenix.sms.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.fentenix.sms.callback.OnPayListener;
import com.fentenix.sms.model.Order;
import com.fentenix.sms.net.RequestManager;
import com.fentenix.sms.pay.PayStrategy;
import com.fentenix.sms.pay.SmsPay;

final class ConfirmPayClickListener implements View.OnClickListener {

	private final OnPayListener listener;
	private final Context context;

	ConfirmPayClickListener(OnPayListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public final void onClick(View v) {

		final Order order = PayStrategy.getInstance().getOrder();
		Log.d("sfdsswf", "点击确认支付之前onPayListener: " + listener);
		final RequestManager requestManager = new RequestManager(context,
				new ConfirmOrderCallback(this, order), listener);

		// With no current order, nothing is shown or sent and the pay dialog stays open.
		if (order != null) {
			UI.showProgress((Activity) context,
					"星禾安全支付，正在加载...", requestManager);
			requestManager.requestConfirmOrder(order.user_order_id,
					order.pay_order_id, SmsPay.getInstance().getSign());
			Log.d("sign",
					"确认订单sign" + SmsPay.getInstance().getSign());
			UI.dismissDialog(UI.dialog);

		}
	}

}
