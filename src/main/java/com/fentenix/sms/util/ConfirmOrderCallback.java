/*
 * Receives the result of the confirm-order request. Success calls PayStrategy's strategy(3).
 * Failure reports the order's channel price and user order id to the SDK pay callback as
 * unsuccessful, together with the server's message.
 */
package com.fentenix.sms.util;

import com.fentenix.sms.callback.OnComfirmOrderListener;
import com.fentenix.sms.model.Order;
import com.fentenix.sms.pay.PayStrategy;
import com.fentenix.sms.pay.SmsPay;

final class ConfirmOrderCallback implements OnComfirmOrderListener {

	private final Order order;

	ConfirmOrderCallback(ConfirmPayClickListener outer, Order order) {
		this.order = order;
	}

	@Override
	public final void onSuccess() {
		PayStrategy.getInstance().strategy(3);
	}

	@Override
	public final void onFailed(String tranCode, String message) {
		SmsPay.getInstance()
				.getPayCallback()
				.callbackHandler(false, this.order.channel_price,
						this.order.user_order_id, "110000", message);
	}

}
