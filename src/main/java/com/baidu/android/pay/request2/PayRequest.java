/*
 * Requests a payment order or a balance charge order and turns the JSON reply into a message for
 * the caller's Handler. Each request method stores the handler and sends through NetworkSender
 * with this object as the callback. onSuccess or onError then reports back through sendResult.
 */
package com.baidu.android.pay.request2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.DirectPayContentResponse;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import org.json.JSONException;

public class PayRequest extends BaseCallback {

	public PayRequest(Context context) {
		super(context);
	}

	public void requestContent(String params, String payFrom, Handler handler) {
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_ID_GET_PAY_ORDER, PayRequests.buildDirectPayRequest(params, payFrom), this);
	}

	public void requestDefaultContent(Handler handler) {
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_CODE_GET_BALANCE_CHARGE_ORDER, PayRequests.buildChargeRequest(), this);
	}

	@Override
	public void onError(int reqId, ResRequest request, CacheException ex) {
		// When the base class handles the error, nothing more is sent. Otherwise the error code
		// and message go out with -57345.
		if (super.handleError(reqId, request, ex)) {
			return;
		}
		sendResult(-57345, reqId, ex.getErrorCode(), ex.getLocalizedMessage());
	}

	@Override
	public void onSuccess(int reqId, ResRequest request, Object resultobj) {
		String resposne = (String) resultobj;
		LogUtil.d("onCacheSuccess. response length = " + resposne.length());

		DirectPayContentResponse direcPayResponse = null;
		// A parse failure is swallowed and leaves the response null, which is reported as -57348
		// with an empty string.
		try {
			direcPayResponse = (DirectPayContentResponse) JsonUtil.fromJson((String) resultobj, DirectPayContentResponse.class);
		} catch (JSONException e) {

		}
		if (direcPayResponse != null) {
			Bundle bundle = new Bundle();

			// User and easypay data are decrypted in place before the object goes into the Bundle,
			// so receivers get the decrypted fields.
			if (direcPayResponse.content != null) {
				if (direcPayResponse.content.user != null) {
					direcPayResponse.content.user.decrypt();
				}

				if (direcPayResponse.content.pay != null) {
					if (direcPayResponse.content.pay.easypay != null) {
						direcPayResponse.content.pay.easypay.decrypt();
					}
				}
			}

			bundle.putSerializable("extra_pay_result", direcPayResponse);
			sendResult(-57344, reqId, bundle);
		} else {
			sendResult(-57348, reqId, "");
		}
	}

}
