/*
 * Drives a UnionPay purchase: the cashier's pay starts UpPayResultActivity, which places the order
 * and starts the plug-in's PayActivity for a result. The test builds that PayActivity as a real
 * Robolectric activity, works its widgets, and then hands its result back to the screen by hand.
 * plugin must run before answer, because answer reads the screen that plugin stored and pops the
 * plug-in's queued intent. Order queries always fail with 6999, so a paid card still ends unpaid.
 * The second test runs a typed-card payment first, so that the next plug-in run shows the card it
 * saved.
 */
package com.fentenix.pay.channel.uppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;
import com.unionpay.mobile.android.nocard.views.listview.ExpandableSelectView;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Pay by UnionPay (4) from the cashier: order, the plug-in's no-card page, its pay_result. */
@RunWith(RobolectricTestRunner.class)
public class UpPayTest {
	private CashierSession cashier;
	/**
	 * The UnionPay screen built by the latest plugin call; answer delivers the plug-in's result to
	 * it.
	 */
	private UpPayResultActivity screen;

	@Before
	public void setUp() throws Exception {
		cashier = new CashierSession(4);
		// Every order query fails with 6999, which the failure test reads back from message 10095.
		cashier.server.on("/c/qr", call -> PayServerStub.error(6999, "支付失败"));
	}

	@After
	public void tearDown() {
		cashier.close();
	}

	/** The hub's tap opens the UnionPay screen, which places the order and opens the plug-in. */
	private PayActivity plugin() throws Exception {
		cashier.pay(4);
		// getNextStartedActivity removes the intent from the shadow's queue, so it is read only
		// once here.
		Intent started = shadowOf(cashier.activity).getNextStartedActivity();
		assertNotNull(cashier.activity.getPackageManager().resolveActivity(started, 0)); // in the manifest
		// setup runs the screen through its lifecycle; the order and the plug-in's launch happen
		// after that and are awaited below.
		screen = Robolectric.buildActivity(UpPayResultActivity.class, started).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		// Each pass peeks at the head of the for-result queue and drops it when it is not
		// PayActivity, and the wait ends only when the head carries UpPayHandler.REQUEST_CODE_PAY.
		CashierSession.await(() -> { // the for-result record also holds the plain startActivity above
			ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
			if (next != null && !next.intent.getComponent().getClassName().equals(PayActivity.class.getName())) {
				shadow.getNextStartedActivityForResult();
			}
			return next != null && next.requestCode == UpPayHandler.REQUEST_CODE_PAY;
		});
		// The last call is taken as the order rather than a fixed index, because the second test
		// opens the plug-in after the calls of its first payment.
		PayServerStub.Call order = cashier.server.calls().get(cashier.server.calls().size() - 1);
		assertEquals("/c/pay", order.path);
		assertEquals(4, order.body().getInt("PayType"));
		// Peeking leaves the plug-in's entry queued; answer later pops it and passes its intent
		// back as the request.
		ShadowActivity.IntentForResult pay = shadow.peekNextStartedActivityForResult();
		assertSame(order.body(), cashier.server.order(pay.intent.getStringExtra("tn"))); // the tn of the order it booked
		return Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
	}

	/** The plug-in's answer goes back to the UnionPay screen. */
	private void answer(PayActivity pay) {
		// The plug-in must have finished itself before its result code and result intent are read.
		assertTrue(pay.isFinishing());
		ShadowActivity shadow = shadowOf(screen);
		// receiveResult hands the plug-in's result to the screen as an activity result would
		// arrive; the screen must then finish.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, shadowOf(pay).getResultCode(),
				shadowOf(pay).getResultIntent());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Clicks one button of the latest alert dialog, then runs the main looper so the work the
	 * click posts is done.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A typed card number is paid; with no UnionPay server the plug-in answers fail. */
	private void payWithTypedCard() throws Exception {
		PayActivity pay = plugin();
		// The field and the button are the first visible ones found depth first in the plug-in's
		// window.
		find(pay, EditText.class).setText("4111111111111111");
		find(pay, Button.class).performClick();
		ShadowLooper.idleMainLooper();
		click(DialogInterface.BUTTON_POSITIVE); // the error
		answer(pay);
	}

	@Test
	public void failedPayReportsFailureAndQueriesTheOrder() throws Exception {
		payWithTypedCard();
		CashierSession.await(() -> cashier.message(10095) != null);
		assertNotNull(cashier.message(10091)); // the payment failed
		assertEquals("/c/qr", cashier.server.calls().get(2).path);
		assertEquals("order-1", cashier.server.calls().get(2).body().getString("OrderID"));
		assertEquals(6999, cashier.message(10095).arg1); // unpaid
		assertNull(cashier.message(10092));
		assertEquals("[]", cashier.results.toString()); // the cashier stays open: the app is told when it leaves
	}

	@Test
	public void backFromTheSavedCardReportsCancel() throws Exception {
		payWithTypedCard();
		CashierSession.await(() -> cashier.message(10095) != null);
		// Clearing the recorded messages leaves only what the second attempt posts for the checks
		// below.
		cashier.messages.clear();
		PayActivity pay = plugin();
		// The card typed in the first attempt is now offered as a saved card; the header's last
		// child holds its label.
		ViewGroup header = (ViewGroup) find(pay, ExpandableSelectView.class).getChildAt(0);
		assertEquals("银行卡 尾号1111", ((TextView) header.getChildAt(header.getChildCount() - 1)).getText().toString());
		pay.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE); // leave
		answer(pay);
		ShadowLooper.idleMainLooper();
		assertNotNull(cashier.message(10092));
		assertNull(cashier.message(10091));
		assertEquals("[]", cashier.results.toString());
	}

	/** The first shown view of the type, depth first. */
	private static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth first, and a view that is not visible cuts off its whole subtree, so widgets inside
	 * hidden containers are never returned.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
