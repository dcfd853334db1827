package com.fentenix.sms.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.sms.callback.OnPayListener;
import com.fentenix.sms.callback.PayCallback;
import com.fentenix.sms.model.AppData;
import com.fentenix.sms.model.Order;
import com.fentenix.sms.model.RequestParams;
import com.fentenix.sms.net.RequestManager;
import com.fentenix.sms.util.UI;
import com.fentenix.utils.AmountFormatter;
import com.fentenix.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the SMS pay library. requestPay books the order on the SMS billing server; a booked
 * order either asks the user to confirm in the pay dialog or goes straight to PayStrategy, which
 * sends the billing SMS. Every result reaches the PayCallback on the UI thread.
 */
public class SmsPay implements OnPayListener {

	private static final String TAG = "SmsPay";
	private static SmsPay instance;

	/**
	 * Results are posted through this handler so that PayCallback runs on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private PayCallback payCallback;
	private RequestParams requestParams;

	private SmsPay() {
	}

	public static synchronized SmsPay getInstance() {
		if (instance == null) {
			instance = new SmsPay();
		}
		return instance;
	}

	/**
	 * Reads the device and app values the order request carries.
	 */
	public static void init(Activity activity) {
		getInstance().activity = activity;
		AppData.imei = DeviceInfo.getImei(activity);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// These are set to "" first, so a SecurityException (no phone-state permission) leaves
		// them empty rather than holding values from an earlier init.
		AppData.imsi = "";
		AppData.phoneNum = "";
		try {
			AppData.imsi = nonNull(tm.getSubscriberId());
			AppData.phoneNum = nonNull(tm.getLine1Number());
		} catch (SecurityException e) {
			Log.w(TAG, "phone state not readable: " + e);
		}
		AppData.packageName = activity.getPackageName();
		AppData.appName = String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// Any failure to read the package info leaves versionCode empty.
			AppData.versionCode = String.valueOf(info.versionCode);
		} catch (Exception e) {
			AppData.versionCode = "";
		}
	}

	/**
	 * payParam is the pay server's JSON with the RequestParams fields (is_online, unit_price in
	 * fen, quantity, goods_id, goods_name, user_order_id, sign, tab1, tab1_content, tab2,
	 * tab2_content).
	 */
	public void requestPay(Activity activity, String payParam, PayCallback callback) {
		this.activity = activity;
		this.payCallback = callback;
		RequestParams params = new RequestParams();
		try {
			JSONObject jo = new JSONObject(payParam);
			// Missing keys take defaults: is_online true, quantity 1, unit_price 0, and "" for the
			// strings.
			params.is_online = jo.optBoolean("is_online", true);
			params.unit_price = jo.optInt("unit_price");
			params.quantity = jo.optInt("quantity", 1);
			params.goods_id = jo.optString("goods_id");
			params.goods_name = jo.optString("goods_name");
			params.user_order_id = jo.optString("user_order_id");
			params.sign = jo.optString("sign");
			params.tab1 = jo.optString("tab1");
			params.tab1_content = jo.optString("tab1_content");
			params.tab2 = jo.optString("tab2");
			params.tab2_content = jo.optString("tab2_content");
		} catch (JSONException e) {
			Log.w(TAG, "pay param is not JSON: " + payParam);
			// requestParams is set even for bad JSON, so onFailed reads this call's params and not
			// an earlier request's.
			this.requestParams = params;
			onFailed("110000", "下单失败");
			return;
		}
		this.requestParams = params;
		RequestManager requestManager = new RequestManager(activity, this);
		UI.showProgress(activity, "星禾安全支付，正在加载...", requestManager);
		requestManager.requestPay(params, params.unit_price, params.quantity);
	}

	public PayCallback getPayCallback() {
		return payCallback;
	}

	/** Sign of the pay parameter; the confirmation request carries it. */
	public String getSign() {
		return requestParams == null ? null : requestParams.sign;
	}

	Context getContext() {
		return activity;
	}

	void runOnMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * The order is booked (called on the request's thread).
	 */
	@Override
	public void onSuccess(String tradeNo, final int is_second_confirm) {
		Log.d(TAG, "order booked: " + tradeNo + " second confirm: " + is_second_confirm);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// A value of 1 shows the confirmation dialog first. Any other value sends the SMS
				// at once.
				if (is_second_confirm == 1) {
					showConfirmDialog(PayStrategy.getInstance().getOrder());
				} else {
					PayStrategy.getInstance().strategy(PayStrategy.AFTER_ORDER);
				}
			}
		});
	}

	@Override
	public void onFailed(final String tranCode, final String message) {
		Log.d(TAG, "order failed: " + tranCode + " " + message);
		// The order id is read before posting, from the params current at the moment of failure.
		final String orderId = requestParams == null ? "" : requestParams.user_order_id;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Price 0 is reported because no order was booked.
				payCallback.callbackHandler(false, 0, orderId, tranCode, message);
			}
		});
	}

	private void showConfirmDialog(Order order) {
		String rmb = AmountFormatter.formatAmount(order.channel_price, "");
		// The text between the two '*' is highlighted by the dialog.
		String tip = !TextUtils.isEmpty(order.order_confirm_tip) ? order.order_confirm_tip
				: "确认后将发送短信支付*" + rmb + "元*，费用由运营商代收";
		Dialog dialog = UI.showDialog(activity, tip, requestParams.tab1, requestParams.tab2,
				requestParams.tab1_content, requestParams.tab2_content, rmb, Color.WHITE,
				Color.DKGRAY, this);
		// If UI.showDialog returns null, nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
