/*
 * Sends a card unbind request and reports the outcome to an optional ResultListener instead of a
 * Handler.
 */
package com.baidu.android.pay.request2;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

public class SimpleResultRequest extends BaseCallback {
	private ResultListener listener;

	public SimpleResultRequest(Context context, ResultListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * No handler is set, so results reach only listener.
	 */
	public void requestVerification(String cardNo, String phoneNumber, String vcode, String mobilePwd) {
		NetworkSender.send(Constants.REQUEST_UNBIND_CRAD, PayRequests.buildCardUnbindRequest(cardNo, phoneNumber, vcode, mobilePwd), this);
	}
	
	@Override
	public void onError(int reqId, ResRequest request, CacheException ex) {
		// handleError is not consulted here; every error goes straight to the listener with its
		// message.
		Log.v("ReqTrace", "onCacheFailed-error:" + ex);
		if (listener != null) {
			listener.onFailure(ex.getMessage());
		}
		
	}

	@Override
	public void onSuccess(int reqId, ResRequest request, Object resultObj) {
		Log.v("ReqTrace", "onCacheSuccess, reqId:" + reqId);
		BaseResponse response = null;
		// Replies for any other reqId are ignored. ret 0 counts as success; any other value passes
		// msg to onFailure.
		if (reqId == Constants.REQUEST_UNBIND_CRAD) {
			try {
				response = (BaseResponse) JsonUtil.fromJson((String) resultObj, BaseResponse.class);
			} catch (JSONException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFailure(e.getMessage());
				}
				return;
			}
			if (listener != null) {
				if (response.ret == 0) {
					listener.onSuccess();
				} else {
					listener.onFailure(response.msg);
				}
			}
		}
	}
}
