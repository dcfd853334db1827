package com.fentenix.sms.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.sms.callback.OnSmsListener;
import com.fentenix.sms.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the billing SMS of the current order: channel_order to channel_port, then, when the order
 * asks for it (confirm_bool), confirm_content to confirm_port after send_interval seconds. Each
 * SMS's sent report (or no report within send_sms_timeout seconds) goes to OnSmsListener; the
 * result of the whole sequence goes to SmsPay's PayCallback on the UI thread.
 */
public class PayStrategy implements OnSmsListener {

	private static final String TAG = "PayStrategy";
	private static final String ACTION_SMS_SENT = "com.fentenix.sms.SMS_SENT";
	private static final String EXTRA_INDEX = "index";

	/** strategy(): the order is booked and needs no second confirmation. */
	static final int AFTER_ORDER = 1;
	/** strategy(): the server accepted the user's second confirmation (ConfirmOrderCallback). */
	static final int AFTER_CONFIRM = 3;

	private static PayStrategy instance;

	/**
	 * All sending state (messages, current, the receiver, the timeout) is used on the main thread
	 * through this handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because setOrder runs on the request's thread while strategy and the callbacks read
	 * the order on other threads.
	 */
	private volatile Order order;
	private Context context;
	private BroadcastReceiver sentReceiver;
	private final List<String[]> messages = new ArrayList<String[]>();
	private int current;
	private int requestCode;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// This fails the SMS whose sent report has not arrived.
			String[] sms = messages.get(current);
			onSendSmsFailed(sms[1], sms[0], order.pay_order_id, order.confirm_content, current);
		}
	};

	private PayStrategy() {
	}

	public static synchronized PayStrategy getInstance() {
		if (instance == null) {
			instance = new PayStrategy();
		}
		return instance;
	}

	public Order getOrder() {
		return order;
	}

	/** The order the SMS billing server booked (JSONHelper.parserJson). */
	public void setOrder(Order order) {
		this.order = order;
	}

	/**
	 * Starts sending the billing SMS; step is AFTER_ORDER or AFTER_CONFIRM. May be called on any
	 * thread.
	 */
	public void strategy(final int step) {
		// The order is read once here, so a setOrder before the posted start runs cannot change
		// what gets sent.
		final Order order = this.order;
		Log.d(TAG, "strategy " + step + " order " + order.pay_order_id);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				start(order);
			}
		});
	}

	/**
	 * The user left the pay dialog.
	 */
	public void payCancel() {
		Order order = this.order;
		// With no order yet, the callback gets price 0 and an empty order id.
		SmsPay.getInstance().getPayCallback().callbackHandler(false,
				order == null ? 0 : order.channel_price,
				order == null ? "" : order.user_order_id, "110009", "取消支付");
	}

	private void start(Order order) {
		messages.clear();
		messages.add(new String[] { order.channel_port, order.channel_order });
		// The confirmation SMS is queued only when the order asks for it and names a port.
		if (order.confirm_bool && !TextUtils.isEmpty(order.confirm_port)) {
			messages.add(new String[] { order.confirm_port, order.confirm_content });
		}
		current = 0;
		Context app = SmsPay.getInstance().getContext().getApplicationContext();
		// The previous sequence's receiver and timeout are dropped before a new receiver is
		// registered.
		stopListening();
		context = app;
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				int index = intent.getIntExtra(EXTRA_INDEX, -1);
				// This ignores reports for another SMS of the sequence, and reports reaching a
				// receiver that has since been replaced or stopped.
				if (index != current || sentReceiver != this) {
					return;
				}
				// The report beat the timeout. Without this removal, the same SMS would later be
				// failed a second time.
				mainHandler.removeCallbacks(timeout);
				String[] sms = messages.get(index);
				if (getResultCode() == Activity.RESULT_OK) {
					onSendSmsSuccess(sms[1], sms[0], PayStrategy.this.order.pay_order_id,
							PayStrategy.this.order.confirm_content, index);
				} else {
					onSendSmsFailed(sms[1], sms[0], PayStrategy.this.order.pay_order_id,
							PayStrategy.this.order.confirm_content, index);
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(sentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(sentReceiver, filter);
		}
		send();
	}

	private void send() {
		String[] sms = messages.get(current);
		Log.d(TAG, "send sms " + current + " to " + sms[0]);
		// setPackage makes the broadcast explicit to this app.
		Intent intent = new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName())
				.putExtra(EXTRA_INDEX, current);
		// A new request code gives each SMS its own PendingIntent. Extras do not tell
		// PendingIntents apart, so a repeated code and action could return an earlier one carrying
		// an old index.
		PendingIntent sent = PendingIntent.getBroadcast(context, ++requestCode, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		order.inceptNum = sms[0];
		order.inceptMsg = sms[1];
		try {
			SmsManager.getDefault().sendTextMessage(sms[0], null, sms[1], sent, null);
		} catch (RuntimeException e) {
			// No SEND_SMS permission, or no port/text in the order.
			Log.w(TAG, "send sms failed: " + e);
			onSendSmsFailed(sms[1], sms[0], order.pay_order_id, order.confirm_content, current);
			return;
		}
		if (order.send_sms_timeout > 0) {
			// The timeout is in seconds, so 30 waits 30000 ms. A value of 0 or less waits for the
			// report without a limit.
			mainHandler.postDelayed(timeout, order.send_sms_timeout * 1000L);
		}
	}

	@Override
	public void onSendSmsSuccess(String inceptMsg, String num, String orderNo, String smsKey,
			int index) {
		Log.d(TAG, "sms " + index + " sent to " + num + " for " + orderNo);
		// The next SMS goes out after send_interval seconds (0 sends it at once). Its report is
		// matched against the advanced current.
		if (current + 1 < messages.size()) {
			current++;
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					send();
				}
			}, order.send_interval * 1000L);
			return;
		}
		// Listening stops before the result is reported, so no later broadcast or timeout can
		// report again.
		stopListening();
		// The SMS are out; the operator's charge confirms the payment later.
		SmsPay.getInstance().getPayCallback().callbackHandler(true, order.channel_price,
				order.user_order_id, "", "");
	}

	@Override
	public void onSendSmsFailed(String inceptMsg, String num, String orderNo, String smsKey,
			int index) {
		Log.d(TAG, "sms " + index + " to " + num + " not sent for " + orderNo);
		// Any failed SMS ends the sequence, and the remaining SMS are not sent.
		stopListening();
		SmsPay.getInstance().getPayCallback().callbackHandler(false, order.channel_price,
				order.user_order_id, "110007", "短信发送失败，请检查手机信号及短信权限后重试");
	}

	private void stopListening() {
		mainHandler.removeCallbacks(timeout);
		if (sentReceiver != null) {
			try {
				context.unregisterReceiver(sentReceiver);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, e.toString());
			}
			sentReceiver = null;
		}
	}
}
