/*
 * Sends an SMS code verification for an order and reports the parsed BaseResponse, or a failure,
 * to the stored Handler through sendResult.
 */
package com.baidu.android.pay.request2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

public class PaymentRequest extends BaseCallback{
	
	public PaymentRequest(Context context) {
		super(context);
	}

	public void requestPayment(String phoneNumber,String vcode, String orderNo,String spNo,String totalAmount,Handler handler){
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_VERIFY_SMS, PayRequests.buildVerifySmsRequest(phoneNumber,vcode,orderNo,spNo,totalAmount), this);
	}
	
	@Override
	public void onError(int reqId, ResRequest request, CacheException ex) {
		// Errors the base class does not handle go out as -57345 with the error code and message.
		if(super.handleError(reqId, request, ex)){
			return;
		}
		sendResult(-57345, reqId, ex.getErrorCode(), ex.getLocalizedMessage());	
	}

	@Override
	public void onSuccess(int reqId, ResRequest request, Object resultObj) {
		BaseResponse response = null;
		// A JSON failure is swallowed, so the caller gets -57348 with an empty string instead of a
		// response.
		try {
			response = (BaseResponse) JsonUtil.fromJson((String) resultObj, BaseResponse.class);
			
		} catch (JSONException e) {

		}
		if (response != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_pay_result", response);
			sendResult(-57344, reqId, bundle);
		} else {
			sendResult(-57348, reqId, "");
		}		
	}

}
