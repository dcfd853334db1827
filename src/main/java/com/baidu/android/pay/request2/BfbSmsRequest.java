package com.baidu.android.pay.request2;

import android.content.Context;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.request.PayRequests;

/**
 * Has the wallet server send an SMS code to the phone of a bound card, and tells the listener
 * whether it did.
 */
public class BfbSmsRequest extends BaseCallback {

	private final BfbSmsListener listener;

	public BfbSmsRequest(Context context, BfbSmsListener listener) {
		super(context);
		this.listener = listener;
	}

	public void request(String cardNo, String phoneNumber) {
		// No Handler is set here, so results reach only the listener and never go through
		// sendResult.
		NetworkSender.send(Constants.REQUEST_ID_SEND_SMS, PayRequests.buildSendSmsRequest(context, phoneNumber, cardNo), this);
	}

	@Override
	public void onError(int reqId, ResRequest request, CacheException ex) {
		// With a null listener, the request is sent and its outcome is ignored.
		if (listener != null) {
			// The raw exception message, not mapped by handleError; it may be null.
			listener.onFailure(ex.getMessage());
		}
	}

	@Override
	public void onSuccess(int reqId, ResRequest request, Object resultObj) {
		if (listener != null) {
			listener.onSuccess();
		}
	}
}
