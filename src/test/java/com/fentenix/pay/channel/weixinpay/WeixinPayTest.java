/*
 * Drives a WeChat purchase: pay starts WeixinWapPayActivity, which places the order, opens the pay
 * URL with an ACTION_VIEW intent for a result, and queries the order when that result comes back.
 * setUp makes order queries fail with 6999, and the second test makes the order itself fail so
 * that nothing is queried. payScreen must come first in each test, because it takes the started
 * intent from the queue and waits for the order call.
 */
package com.fentenix.pay.channel.weixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Pay by WeChat (403) from the cashier: order, the pay URL opened, the order queried on return. */
@RunWith(RobolectricTestRunner.class)
public class WeixinPayTest {
	private CashierSession cashier;

	@Before
	public void setUp() throws Exception {
		cashier = new CashierSession(403);
		// Every order query fails with 6999, which the return test reads from message 10095 along
		// with its text.
		cashier.server.on("/c/qr", call -> PayServerStub.error(6999, "支付失败"));
	}

	@After
	public void tearDown() {
		cashier.close();
	}

	/** The hub's tap starts the WeChat pay screen, which places the order. */
	private WeixinWapPayActivity payScreen() throws Exception {
		cashier.pay(403);
		// getNextStartedActivity removes the intent from the queue, so it is read only once here.
		Intent started = shadowOf(cashier.activity).getNextStartedActivity();
		assertEquals(WeixinWapPayActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(cashier.activity.getPackageManager().resolveActivity(started, 0)); // in the manifest
		WeixinWapPayActivity screen = Robolectric.buildActivity(WeixinWapPayActivity.class, started).setup().get();
		// The order is the second recorded call, which is why index 1 is checked below.
		CashierSession.await(() -> cashier.server.calls().size() == 2);
		assertEquals("/c/pay", cashier.server.calls().get(1).path);
		assertEquals(403, cashier.server.calls().get(1).body().getInt("PayType"));
		return screen;
	}

	@Test
	public void payUrlIsOpenedAndTheOrderQueriedOnReturn() throws Exception {
		WeixinWapPayActivity screen = payScreen();
		ShadowActivity shadow = shadowOf(screen);
		// other screens the cashier starts meanwhile share Robolectric's one list of started activities
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		CashierSession.await(() -> {
			// Pops entries until an ACTION_VIEW intent is found, dropping the rest; when the queue
			// is empty the loop stops and the next await pass tries again.
			for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadow.getNextStartedActivityForResult()) != null;) {
				found[0] = Intent.ACTION_VIEW.equals(next.intent.getAction()) ? next : null;
			}
			return found[0] != null;
		});
		ShadowActivity.IntentForResult view = found[0];
		assertTrue(view.intent.getDataString().endsWith("out_trade_no=order-1&total_fee=1000")); // the booked order's page

		// A canceled result with no data is enough for the screen to query the order.
		shadow.receiveResult(view.intent, Activity.RESULT_CANCELED, null); // the user comes back
		CashierSession.await(() -> cashier.message(10095) != null);
		assertEquals("order-1", cashier.server.calls().get(2).body().getString("OrderID"));
		assertEquals("/c/qr", cashier.server.calls().get(2).path);
		Message unpaid = cashier.message(10095);
		assertEquals(6999, unpaid.arg1);
		assertEquals("支付失败", unpaid.obj);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void orderErrorReachesTheUser() throws Exception {
		// Set before payScreen, so the order request itself fails with 6200 and that code and text
		// must arrive in message 10101.
		cashier.server.on("/c/pay", call -> PayServerStub.error(6200, "商户暂停服务"));
		WeixinWapPayActivity screen = payScreen();
		CashierSession.await(() -> cashier.message(10101) != null);
		assertEquals(6200, cashier.message(10101).arg1);
		assertEquals("商户暂停服务", cashier.message(10101).obj);
		assertTrue(screen.isFinishing());
		assertEquals(2, cashier.server.calls().size()); // nothing to query
	}
}
