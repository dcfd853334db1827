/*
 * Sets the handler, builds the state request from the order and bank numbers and sends it with
 * this object as listener; the cache layer then calls onError or onSuccess, and each ends in one
 * Message to that handler.
 */
package com.baidu.android.pay.request2;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.request.PayRequests;

/**
 * Asks the state of a card payment (order and bank number) and posts the QueryTransResponse to
 * the handler.
 */
public class TransQueryRequest extends BaseCallback {

	public TransQueryRequest(Context context) {
		super(context);
	}

	public void query(String orderNo, String bankNo, Handler handler) {
		// Set before sending because results go only to this handler; with none, every result is
		// dropped.
		this.handler = handler;
		NetworkSender.send(Constants.REQUEST_ID_QUERY_TRANS_EASY, PayRequests.buildTransStateRequest(orderNo, bankNo), this);
	}

	@Override
	public void onError(int reqId, ResRequest request, CacheException ex) {
		sendError(reqId, request, ex);
	}

	@Override
	public void onSuccess(int reqId, ResRequest request, Object resultObj) {
		sendAnswer(reqId, resultObj, QueryTransResponse.class);
	}
}
