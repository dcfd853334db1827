/*
 * Sends three kinds of mobile password request, verify, check and modify, and all answer through
 * one onSuccess and onError. Each request method overwrites the handler field before sending.
 * onSuccess then uses reqId to pick the model: CheckMPwdResponse for check, BaseResponse for
 * verify and modify.
 */
package com.baidu.android.pay.request2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.model.CheckMPwdResponse;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

public class PwdRequest extends BaseCallback {

	public PwdRequest(Context context) {
		super(context);
	}
	
	public void requestPayCheck(String mobilePwd, String key, String seed, Handler handler){
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_ID_VERIFY_MOBILE_PWD, PayRequests.buildMobilePasswordVerifyRequest(mobilePwd,key,seed), this);
	}
	
	public void requestMPwdCheck(String mobilePwd, String key, String seed, Handler handler){
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_ID_CHECK_MOBILE_PWD, PayRequests.buildMobilePasswordCheckRequest(mobilePwd,key,seed), this);
	}
	
	public void requestMPwdModify(String newMobilePwd,  String confirmNewMobilePwd, String keyNo, String seed, String sessKey, Handler handler){
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_ID_MODIFY_MOBILE_PWD, PayRequests.buildMobilePasswordModifyRequest(newMobilePwd,confirmNewMobilePwd,keyNo,seed,sessKey), this);
	}

	@Override
	public void onError(int reqId, ResRequest request, CacheException ex) {
		// Unless the base class takes the error, it goes out as -57345 with its code and message.
		if(super.handleError(reqId, request, ex)){
			return;
		}
		sendResult(-57345, reqId, ex.getErrorCode(), ex.getLocalizedMessage());
	}

	@Override
	public void onSuccess(int reqId, ResRequest request, Object resultObj) {
		BaseResponse response = null;
		try {
			// An unrecognised reqId, or a JSON failure, leaves response null and sends -57348 with
			// an empty string.
			if(reqId == Constants.REQUEST_ID_VERIFY_MOBILE_PWD || reqId == Constants.REQUEST_ID_MODIFY_MOBILE_PWD){
				response = (BaseResponse) JsonUtil.fromJson((String) resultObj, BaseResponse.class);
			}else if(reqId == Constants.REQUEST_ID_CHECK_MOBILE_PWD){
				response = (CheckMPwdResponse) JsonUtil.fromJson((String) resultObj, CheckMPwdResponse.class);
			}
		} catch (JSONException e) {

		}
		if (response != null) {
			Bundle bundle = new Bundle();
			// All three requests use the same Bundle key, so receivers tell them apart by reqId.
			bundle.putSerializable("extra_pay_result", response);
			sendResult(-57344, reqId, bundle);
		} else {
			sendResult(-57348, reqId, "");
		}
	}

}
