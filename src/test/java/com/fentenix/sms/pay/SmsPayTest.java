/*
 * Tests the SMS pay flow against an SmsServerStub under Robolectric. setUp points PayUrl's order
 * and confirm URLs at the stub, clears the shadow SMS manager, and calls init on SmsPay with a
 * fresh activity. requestPay places the order and shows a dialog. Pressing ok sends a billing SMS,
 * and the result delivered to its sent intent decides what PayCallback reports. Results are
 * collected in a list, and waitFor runs the main looper until a condition holds or 10 seconds
 * pass.
 */
package com.fentenix.sms.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.fentenix.sms.callback.OnPayListener;
import com.fentenix.sms.callback.PayCallback;
import com.fentenix.sms.net.RequestManager;
import com.fentenix.sms.stub.SmsServerStub;
import com.fentenix.sms.util.PayUrl;
import com.fentenix.sms.util.Res;
import com.fentenix.sms.util.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** SmsPay called as SMSPayHandler calls it: init, then requestPay with the order's PayParam. */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {

	private SmsServerStub server;
	private Activity activity;
	/** callbackHandler calls: {is_success, orderId, error_code, error_info}. */
	private final List<Object[]> results = new ArrayList<Object[]>();
	/**
	 * The pay type is dropped; each recorded row keeps the success flag, the order id, the error
	 * code and the error text.
	 */
	private final PayCallback callback = new PayCallback() {
		@Override
		public void callbackHandler(boolean ok, int type, String orderId, String code, String info) {
			results.add(new Object[] { ok, orderId, code, info });
		}
	};

	@Before
	public void setUp() throws Exception {
		server = SmsServerStub.start(new SmsServerStub.Settings());
		PayUrl.payorderUrl = server.orderUrl();
		PayUrl.orderConfirm = server.confirmUrl();
		// Clearing the last sent SMS stops a message from an earlier test from satisfying
		// confirmAndWaitForSms or the cancel test's null check.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmsPay.init(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void confirmSendsBillingSmsAndReportsPending() throws Exception {
		ShadowSmsManager.TextSmsParams sms = confirmAndWaitForSms();
		assertEquals("1065800000", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("FX"));

		// Firing the sent PendingIntent stands in for the radio's report. RESULT_OK gives success
		// with an empty error code.
		sms.getSentIntent().send(Activity.RESULT_OK);
		waitFor(() -> !results.isEmpty());
		assertResult(true, "", results.get(0));
	}

	@Test
	public void smsNotSentReportsFailure() throws Exception {
		// A generic send failure is reported as code 110007.
		confirmAndWaitForSms().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		waitFor(() -> !results.isEmpty());
		assertResult(false, "110007", results.get(0));
	}

	@Test
	public void cancelInDialogReportsCancel() {
		SmsPay.getInstance().requestPay(activity, payParam(100), callback);
		Dialog dialog = waitForPayDialog();
		// The back view closes the dialog. Exactly one result, 110009, is reported, and no SMS is
		// sent.
		dialog.findViewById(Res.id(activity, "back")).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(1, results.size());
		assertResult(false, "110009", results.get(0));
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void orderErrorReachesCallback() {
		// With a unit price of 0 the order step fails, and code 110002 with its message reaches
		// the callback without any dialog.
		SmsPay.getInstance().requestPay(activity, payParam(0), callback);
		waitFor(() -> !results.isEmpty());
		assertResult(false, "110002", results.get(0));
		assertEquals("订单参数错误", results.get(0)[3]);
	}

	@Test
	public void orderPlacedWithSeparateFieldsIsBookedWithThem() {
		final List<String> booked = new ArrayList<String>();
		// Uses RequestManager directly with separate arguments. The listener records either the
		// trade number or the failure code, so a failure cannot equal pay_order_id in the check
		// below.
		new RequestManager(activity, new OnPayListener() {
			public void onSuccess(String tradeNo, int isSecondConfirm) {
				booked.add(tradeNo);
			}

			public void onFailed(String code, String message) {
				booked.add(code);
			}
		}).requestPay(false, 100, 1, "g1", "100金币", "U100", "s1");
		waitFor(() -> !booked.isEmpty());
		assertEquals(PayStrategy.getInstance().getOrder().pay_order_id, booked.get(0));
		// The false passed as requestPay's first argument is kept as is_online false on the stored
		// order.
		assertFalse(PayStrategy.getInstance().getOrder().is_online);
	}

	@Test
	public void tipsWithASingleStarAreShownWithoutIt() {
		// UI.showDialog builds the dialog, and its tips text loses the single asterisk: "发送短信*1元"
		// becomes "发送短信1元".
		Dialog dialog = UI.showDialog(activity, "发送短信*1元", "商品", null, "100金币", null, "1", Color.WHITE,
				Color.DKGRAY, SmsPay.getInstance()); // built, not shown
		assertEquals("发送短信1元", ((TextView) dialog.findViewById(Res.id(activity, "tips"))).getText().toString());
	}

	private ShadowSmsManager.TextSmsParams confirmAndWaitForSms() {
		SmsPay.getInstance().requestPay(activity, payParam(100), callback);
		Dialog dialog = waitForPayDialog();
		// A unit_price of 100 with quantity 1 is shown as "1元".
		assertEquals("1元", ((TextView) dialog.findViewById(Res.id(activity, "payMoney"))).getText().toString());
		dialog.findViewById(Res.id(activity, "ok")).performClick();
		final ShadowSmsManager shadowSms = shadowOf(SmsManager.getDefault());
		waitFor(() -> shadowSms.getLastSentTextMessageParams() != null);
		// No result may arrive before the sent intent is fired.
		assertTrue(results.isEmpty());
		return shadowSms.getLastSentTextMessageParams();
	}

	/**
	 * "U100" here is the order id that assertResult expects back in the callback.
	 */
	private static String payParam(int unitPrice) {
		return "{\"is_online\":true,\"unit_price\":" + unitPrice + ",\"quantity\":1,\"goods_id\":\"g1\","
				+ "\"goods_name\":\"100金币\",\"user_order_id\":\"U100\",\"sign\":\"s1\","
				+ "\"tab1\":\"商品\",\"tab1_content\":\"100金币\"}";
	}

	/**
	 * The error text in result[3] is not compared here; orderErrorReachesCallback checks it
	 * directly.
	 */
	private static void assertResult(boolean ok, String code, Object[] result) {
		assertEquals(ok, result[0]);
		assertEquals("U100", result[1]);
		assertEquals(code, result[2]);
	}

	private Dialog waitForPayDialog() {
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a showing dialog that has an "ok" view counts, so other dialogs are skipped.
			found[0] = d != null && d.isShowing() && d.findViewById(Res.id(activity, "ok")) != null ? d : null;
			return found[0] != null;
		});
		return found[0];
	}

	private static void waitFor(BooleanSupplier condition) {
		// Each round idles the main looper and sleeps 10 ms so that other threads can make
		// progress. An interrupt fails the test instead of being swallowed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
