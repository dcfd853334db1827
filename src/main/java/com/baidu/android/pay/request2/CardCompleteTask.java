package com.baidu.android.pay.request2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.request.PayRequests;

/**
 * Completes a bound card's details. execute() takes, in this order, the card number, holder name,
 * identity number, phone number, SMS code, payment password and its confirmation, expiry date,
 * CVV2 and bank channel, then the Handler the result goes to. The request (with its encrypted
 * fields) is built off the main thread, then sent.
 */
public class CardCompleteTask extends AsyncTask<Object, Void, ResRequest> {

	private final RepairCallback callback;

	public CardCompleteTask(Context context) {
		callback = new RepairCallback(context);
	}

	@Override
	protected ResRequest doInBackground(Object... params) {
		// The Handler is set here, before onPostExecute sends the request. Params in the wrong
		// order or count fail here with ClassCastException or ArrayIndexOutOfBoundsException.
		callback.handler = (Handler) params[10];
		return PayRequests.buildCardRepairRequest((String) params[0], (String) params[1], (String) params[2],
				(String) params[3], (String) params[4], (String) params[5], (String) params[6], (String) params[7],
				(String) params[8], (String) params[9]);
	}

	@Override
	protected void onPostExecute(ResRequest request) {
		// onPostExecute runs on the main thread, so the request is handed over from there.
		NetworkSender.send(Constants.REQUEST_COMPLETED_CARD, request, callback);
	}

	/**
	 * Static, so it holds no reference to the task. Its Handler is set by doInBackground.
	 */
	private static final class RepairCallback extends BaseCallback {

		RepairCallback(Context context) {
			super(context);
		}

		@Override
		public void onError(int reqId, ResRequest request, CacheException ex) {
			sendError(reqId, request, ex);
		}

		@Override
		public void onSuccess(int reqId, ResRequest request, Object resultObj) {
			// The answer is read as BaseResponse; -57344 carries it under extra_pay_result.
			sendAnswer(reqId, resultObj, BaseResponse.class);
		}
	}
}
