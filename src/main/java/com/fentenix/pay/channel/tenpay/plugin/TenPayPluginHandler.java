/*
 * Splits a pay parameter string into a map, adds the caller package and hands the map to
 * TenpayServiceHelper together with a Handler and message code 100. The Handler later receives the
 * result as a JSON string, records an analytics event and maps statusCode to PayCallback calls. A
 * code of "0" means success, "66200003" means cancel or failure depending on info, any other
 * non-empty code shows an error dialog and reports cancel, and an empty code reports failure -100.
 * pay() stores activity, payInfo, callback and order in fields that the Handler reads, so it must
 * run before any result arrives.
 */
package com.fentenix.pay.channel.tenpay.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;
import com.gardatec.android.service.TenpayServiceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenPayPluginHandler {

	private static final String TAG = TenPayPluginHandler.class.getSimpleName();

	private Activity activity;
	private PayInfoBean payInfo;
	private PayCallback payCallback;
	private OrderBean order;
	TenpayServiceHelper tenpayServiceHelper;

	public void pay(PayInfoBean payInfo, PayCallback payCallback,
			Activity activity, OrderBean order, TenpayServiceHelper helper) {
		this.activity = activity;
		this.payInfo = payInfo;
		this.payCallback = payCallback;
		this.order = order;
		this.tenpayServiceHelper = helper;

		String tenpayParams = this.payInfo.getPayParam();
		Logger.info("call TenPay Plugin");
		HashMap<String, String> params = new HashMap<String, String>();
		// Example: "a=1&b=x=y&c" yields a→"1" and b→"x=y", and c is dropped.
		String pairs[] = tenpayParams.split("&");
		if ((null != pairs) && pairs.length != 0) {
			for (String paramsItem : pairs) {
				// Each pair is split at the first '='. An item with no '=' is skipped.
				int pos = paramsItem.indexOf("=");
				if (pos < 0)
					continue;
				params.put(paramsItem.substring(0, pos),
						paramsItem.substring(pos + 1));
			}
		}

		// Put after parsing, so it replaces any "caller" value that came in payParam.
		params.put(KEY_TENPAY_CALLER, this.activity.getPackageName());
		Logger.debug("before onPaySuccess,IgnoreLast="+this.payInfo.getIgnoreLast());
		// The update notice and the ignoreLast reset happen before the service is called.
		this.payCallback.update(0);
		this.payInfo.setIgnoreLast(0);
		Logger.debug("after onPaySuccess,IgnoreLast="+this.payInfo.getIgnoreLast());
		// 100 is the what code that handleMessage switches on.
		tenpayServiceHelper.pay(params, handler, 100);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, and
	 * results are handled on that thread.
	 */
	private Handler handler = new Handler() {

		private void showErrorDialog(String mesg) {
			new CommonDialog.Builder(activity)
					.setTitle(ResourceUtils.getString(activity, ("aipay_tip")))
					.setMessage(mesg).setCancelable(false)
					.setNeutralButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// obj is expected to be a JSON string with statusCode, info and result keys;
				// getString throws JSONException when a key is missing.
				String jsonRet = (String) msg.obj;
				String payResult = null;
				String statusCode = null;
				String info = null;
				try {
					JSONObject json = new JSONObject(jsonRet);
					statusCode = json.getString("statusCode");
					info = json.getString("info");
					payResult = json.getString("result");
				} catch (JSONException e) {
					// info is set only when parsing got past the info key; otherwise it is null
					// and the failure code -112 is reported.
					Logger.info(e.getMessage());
					if (payCallback != null) {
						if ("操作已取消".equals(info))
							payCallback.onPayCancel(-101);
						else
							payCallback
									.onPayFail(payInfo.getOrderID(),
											-112,
											null,
											payInfo.getView_Schema());
					}
					return;
				}
				Logger.debug("ret = statusCode = " + statusCode + ", info = "
						+ info + ", result = " + payResult);

				Map<String, String> eventinfo = new HashMap<String, String>();
				eventinfo.put("code", statusCode);
				// An empty fee ID tags the event as recharge; any fee ID tags it as pay.
				if(TextUtils.isEmpty(order.getFeeID())){
					eventinfo.put("PayType", "recharge");
				}else{
					eventinfo.put("PayType", "pay");
				}
				AnalyticsSession.trackEvent("tenpay_return_code", eventinfo);
				if ("0".equals(statusCode)) {

					Logger.debug("TenPay pay finish and start query PayResult");
					if (payCallback != null)
						payCallback.onPaySuccess(payInfo.getOrderID(),
								payInfo.getView_Schema());
				} else if ("66200003".equals(statusCode)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("retcode", statusCode);
					if (payCallback != null) {
						if ("操作已取消".equals(info))
							payCallback.onPayCancel(-101);
						else
							payCallback.onPayFail(
									payInfo.getOrderID(),
									-101,
									"取消支付",
									payInfo.getView_Schema());
					}
				} else if ("66200003".equals(statusCode)
						|| !TextUtils.isEmpty(statusCode)) {
					showErrorDialog(info);
					if (payCallback != null)
						payCallback.onPayCancel(-101);
				} else {
					// Only an empty statusCode gets here; failure -100 is reported with the raw
					// result string.
					Map<String, String> params = new HashMap<String, String>();
					params.put("retcode", statusCode);
					if (payCallback != null) {
						payCallback.onPayFail(payInfo.getOrderID(),
								-100, payResult,
								payInfo.getView_Schema());
					}

				}
				break;

			default:
				break;
			}
		}
	};

	public static final String KEY_TENPAY_CALLER = "caller";

}
