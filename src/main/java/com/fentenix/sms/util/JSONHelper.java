package com.fentenix.sms.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.sms.callback.OnPayListener;
import com.fentenix.sms.model.AppData;
import com.fentenix.sms.model.Order;
import com.fentenix.sms.model.RequestParams;
import com.fentenix.sms.pay.PayStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of the SMS billing server: the order request, the confirmation request and the order
 * answer. Every answer carries "result" ("0" for success, otherwise a numeric error code) and
 * "msg"; a booked order carries the Order fields under their own names.
 */
public final class JSONHelper {

	private static final String TAG = "JSONHelper";

	/**
	 * Call SmsPay.init first; the device and app fields below come from AppData as init filled
	 * them.
	 */
	public static JSONObject creatPayJsonObject(boolean is_online, int unit_price, int quantity,
			String goods_id, String goods_name, String usr_order_id, String usr_order_id_sign,
			String token) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("app_id", AppData.appID);
			jo.put("sdk_channel", AppData.sdkChannel);
			jo.put("pay_version", AppData.payVersion);
			jo.put("notify_url", AppData.notify_url);
			jo.put("imei", AppData.imei);
			jo.put("imsi", AppData.imsi);
			jo.put("phone_num", AppData.phoneNum);
			jo.put("package_name", AppData.packageName);
			jo.put("app_name", AppData.appName);
			jo.put("version_code", AppData.versionCode);
			jo.put("is_online", is_online);
			jo.put("unit_price", unit_price);
			jo.put("quantity", quantity);
			jo.put("goods_id", goods_id);
			jo.put("goods_name", goods_name);
			jo.put("user_order_id", usr_order_id);
			jo.put("sign", usr_order_id_sign);
			jo.put("token", token);
		} catch (JSONException e) {
			Log.w(TAG, e.toString());
		}
		return jo;
	}

	public static JSONObject creatPayJsonObject(RequestParams params, String token) {
		return creatPayJsonObject(params.is_online, params.unit_price, params.quantity,
				params.goods_id, params.goods_name, params.user_order_id, params.sign, token);
	}

	/**
	 * ConfirmPayClickListener hands over, in this order, the user order id, the SMS server's
	 * order id and the sign of the pay parameter.
	 */
	public static JSONObject createComfirmOrderJson(String userOrderId, String payOrderId,
			String sign) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("user_order_id", userOrderId);
			jo.put("pay_order_id", payOrderId);
			jo.put("sign", sign);
			// imsi is "" when init could not read it.
			jo.put("imsi", AppData.imsi);
		} catch (JSONException e) {
			Log.w(TAG, e.toString());
		}
		return jo;
	}

	/**
	 * Reads the order answer. A booked order becomes PayStrategy's current order and goes to
	 * onSuccess; an error code, or an answer that is not an order, goes to onFailed.
	 */
	public static void parserJson(Context context, String content, RequestParams requestParams,
			OnPayListener onPayListener, int unitPrice, int quantity) {
		JSONObject jo;
		try {
			jo = new JSONObject(content);
		} catch (JSONException e) {
			Log.w(TAG, "order answer is not JSON: " + content);
			onPayListener.onFailed("110000", "下单失败");
			return;
		}
		String result = jo.optString("result");
		// Only the exact string "0" counts as booked, so a missing result fails.
		if (!"0".equals(result)) {
			// The channel reads the code as a number.
			onPayListener.onFailed(TextUtils.isEmpty(result) || !TextUtils.isDigitsOnly(result)
					? "110000" : result, jo.optString("msg", "下单失败"));
			return;
		}
		Order order = new Order();
		order.pay_order_id = jo.optString("pay_order_id");
		// Fields the answer leaves out fall back to the request: the user order id, the sign, and
		// a price of unit_price × quantity (600 × 2 = 1200).
		order.user_order_id = jo.optString("user_order_id", requestParams.user_order_id);
		order.channel_price = jo.optInt("channel_price", unitPrice * quantity);
		order.sign = jo.optString("sign", requestParams.sign);
		order.is_online = requestParams.is_online;
		// Each flag is true only for exactly 1; an absent flag is false.
		order.is_second_confirm = jo.optInt("is_second_confirm") == 1;
		order.order_confirm_tip = jo.optString("order_confirm_tip");
		order.channel_port = jo.optString("channel_port");
		order.channel_order = jo.optString("channel_order");
		order.confirm_bool = jo.optInt("confirm_bool") == 1;
		order.confirm_port = jo.optString("confirm_port");
		order.confirm_content = jo.optString("confirm_content");
		// Both values are in seconds. Absent values are 0, meaning no wait between SMS and no send
		// timeout.
		order.send_interval = jo.optInt("send_interval");
		order.send_sms_timeout = jo.optInt("send_sms_timeout");
		// The order is stored before onSuccess, because onSuccess reads it back through
		// PayStrategy.getOrder.
		PayStrategy.getInstance().setOrder(order);
		onPayListener.onSuccess(order.pay_order_id, order.is_second_confirm ? 1 : 0);
	}
}
