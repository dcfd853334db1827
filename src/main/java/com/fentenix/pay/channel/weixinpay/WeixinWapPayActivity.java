/*
 * Places the order as soon as it is created and, for a successful reply on child channel 103,
 * opens the "url" from the pay parameters JSON with an ACTION_VIEW intent for result. Every
 * outcome goes to WeixinPayHandler's static callback, so startPay must run before this activity
 * starts. Codes 6110 and 6111 go to onQueryPrev, other nonzero codes to onOrderFail, and any
 * failure to get a URL to failOrder. Coming back from the opened page is reported as a pay success
 * unless the launch failed and the dialog reported instead.
 */
package com.fentenix.pay.channel.weixinpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.MessageConstants;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

//支付微信支付
public class WeixinWapPayActivity extends Activity  {
	static final String TAG = WeixinWapPayActivity.class.getSimpleName();
	/**
	 * onActivityResult matches this code to know the result came from the payment page.
	 */
	private final int REQUEST_CODE_PAY = 987123;
	/**
	 * Stays empty until a reply carries a non-empty order ID, so earlier failure callbacks receive
	 * "".
	 */
	String orderId = "";
	OrderBean orderBean;
	/**
	 * Cleared when the payment page cannot be opened, so onActivityResult does not also report
	 * success after the dialog reports failure.
	 */
	boolean callbackEnabled = true;
	PayInfoBean payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initOrientation();
		// Same key WeixinPayHandler used when it put the order in the intent.
		orderBean = (OrderBean) getIntent().getSerializableExtra(
				WeixinPayHandler.TAG);
		final Activity activity = this;
		
		OnOrder onOrder = new OnOrder();
		onOrder.placeOrder(activity, orderBean,
				new AbstractAsyncTask.Callback() {
					@Override
					public void onCallback(Object msg) {
						OrderMsgResponse response = (OrderMsgResponse) msg;
						// 下单number
						Logger.info(" -------------order id : "
								+ response.OrderID);
						Logger.info("++++++++++++++code :" + response.getRetCode());
						Logger.info("++++++++++++++PayParam :"
								+ response.getPayParam());
						// 返回的订单处理
						if (!TextUtils.isEmpty(response.getOrderID())) {
							orderId = response.getOrderID();
							// The caller learns the order ID right away, before the payment
							// outcome is known.
							WeixinPayHandler.mCallback.updateOrderID(orderId);
						}
						HashMap<String, String> eventMap = new HashMap<String, String>();
							eventMap.put("code", response.getRetCode() + "");
						// An empty fee ID marks the order as a recharge in the analytics event.
						if (TextUtils.isEmpty(orderBean.getFeeID())) {
							eventMap.put("PayType", "recharge");// 充值
						} else {
							eventMap.put("PayType", "pay");// 支付
						}
						AnalyticsSession.trackEvent("wechatpay_interface", eventMap);

						if (response.getRetCode() == 0) {
							// All three conditions are needed; for example, channel 103 with an
							// empty PayParam goes to failOrder.
							if (!TextUtils.isEmpty(response.getPayParam())
									&& response.getPayChannel_child() != null && response.getPayChannel_child() == 103) {
								payInfo = new PayInfoBean();
								payInfo.setPayParam(response.getPayParam());
								payInfo.setOrderID(response.getOrderID());
								
								String url = "";
								try {
									JSONObject payParamJson = new JSONObject(
											response.getPayParam());
									String key = "url";
									// isNull is true for a missing key or a JSON null, which
									// leaves url empty and leads to failOrder.
									if (!payParamJson.isNull(key))
										url = payParamJson.getString(key);
									if (!TextUtils.isEmpty(url)) {
										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(url));
											startActivityForResult(intent,
													REQUEST_CODE_PAY);
										} catch (Exception e) {// 微信支付时，手机未安装微信或者其版本过低
											Logger.debug("未安装微信或者版本过低"
													+ e.toString());
											// The dialog's button now owns the failure report and
											// the finish.
											callbackEnabled = false;
        									new CommonDialog.Builder(activity)
        									.setTitle("支付提示")
        									.setCancelable(false)
        									.setMessage("微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本")
        									.setPositiveButton("确定",
        											new DialogInterface.OnClickListener() {
        												public void onClick(
        														DialogInterface dialog,
        														int which) {
        													dialog.dismiss();
        													dialog.cancel();
        													// Recharge and pay orders get different failure
        													// message constants.
        													if (orderBean.isCharge()) {
        														WeixinPayHandler.mCallback
        																.onPayFail(
        																		orderId,
        																		MessageConstants.MSG_WEXIN_START_FAILED_RECHARGE,
        																		"", null);
        													} else {
        														WeixinPayHandler.mCallback
        																.onPayFail(
        																		orderId,
        																		MessageConstants.MSG_WEXIN_START_FAILED_PAY,
        																		"", null);
        													}
        													activity.finish();
        												}
        											}).show();
										}
									} else {
										failOrder();
									}
								} catch (Exception e) {
									// A PayParam that is not valid JSON also ends in failOrder.
									failOrder();
								}
							} else {
								failOrder();
							}

						} else if (response.getRetCode() == 6111
								|| response.getRetCode() == 6110) {
							// These two codes pass the reply's order ID and the order's pay
							// channel to onQueryPrev instead of counting as a failure.
							WeixinPayHandler.mCallback.onQueryPrev(response.getOrderID(),
									orderBean.getPayChannel(),
									response.getRetCode(),
									response.getErrorMsg());
							activity.finish();
						} else {
							// 下单失败
							WeixinPayHandler.mCallback.onOrderFail(orderId,
									response.getRetCode(),
									response.getErrorMsg(),
									response.getPayInfo(),
									response.view_Schema);
							activity.finish();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("code :" + requestCode);
		// Runs for every result, before the request code is checked.
		WeixinPayHandler.mCallback.OnorderSuccess();
		if (requestCode == REQUEST_CODE_PAY) {
			if (!callbackEnabled) {
				return;
			}
			// resultCode and data are not read, so any return from the payment page counts as
			// success.
			WeixinPayHandler.mCallback.onPaySuccess(orderId, null);
			finish();
		}

	}

	/**
	 * 无法发起微信支付时，按下单失败回调并关闭页面
	 */
	public void failOrder() {
		// 600 with a fixed maintenance message is the code for every case where payment could not
		// be started.
		WeixinPayHandler.mCallback.onOrderFail(orderId, 600,
				"支付通道维护中，请使用其他方式支付", null);
		finish();
	}

	private void initOrientation() {
		SharedPreferences sf = getSharedPreferences("fentenix_config", MODE_PRIVATE);
		// Only a stored value of 0 gives landscape; a missing key defaults to 1, which gives
		// portrait.
		if (sf.getInt("mark_landscape", 1) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
