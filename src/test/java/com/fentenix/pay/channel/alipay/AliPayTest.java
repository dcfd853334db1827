/*
 * Drives an Alipay payment (pay type 401) from a cashier that offers only that type, and checks
 * which messages SDKMain hands the hub for each answer of PayTask. The first test runs the
 * library's own PayTask. The other two shadow it with PaymentApp, setting its answer before each
 * pay() call. Server calls are numbered in the order they arrive, so call 1 is the first /c/pay
 * and later orders and queries follow it.
 */
package com.fentenix.pay.channel.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alipay.sdk.app.PayTask;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Pay by Alipay (401) from the cashier: order, the payment app's answer mapped onto the cashier. */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
	private CashierSession cashier;

	/** The payment app answering as the user left it; the stand-in only ever answers not completed. */
	@Implements(PayTask.class)
	public static class PaymentApp {
		/**
		 * Static, so the shadow instance Robolectric creates reads what the test set; it keeps its
		 * value from one test to the next, so every test that uses the shadow sets it first.
		 */
		static String answer;

		@Implementation
		public String pay(String orderInfo) {
			return answer;
		}
	}

	@Before
	public void setUp() throws Exception {
		cashier = new CashierSession(401);
		// Every query of an order answers error 6999, which reaches the hub as arg1 of message
		// 10095.
		cashier.server.on("/c/qr", call -> PayServerStub.error(6999, "支付失败"));
	}

	@After
	public void tearDown() {
		cashier.close();
	}

	@Test
	public void notCompletedPaymentFailsAndTheOrderIsQueried() throws Exception {
		cashier.pay(401);
		CashierSession.await(() -> cashier.message(10095) != null);
		// Call 1 is the order; call 2 is its query, made with order-1, the server's first order
		// id.
		assertEquals(401, cashier.server.calls().get(1).body().getInt("PayType"));
		assertNotNull(cashier.message(10091)); // the payment failed
		assertEquals("order-1", cashier.server.calls().get(2).body().getString("OrderID"));
		assertEquals(6999, cashier.message(10095).arg1); // unpaid
		assertEquals("[]", cashier.results.toString()); // the cashier stays open: the app is told when it leaves
	}

	@Test
	@Config(shadows = PaymentApp.class, instrumentedPackages = "com.alipay.sdk.app")
	public void cancelAndAnUnknownStatusEndThePayment() throws Exception {
		// The first answer ends in message 10092 and no 10091, so no failure is reported and the
		// app is not told.
		PaymentApp.answer = "resultStatus={6001};memo={用户中途取消};result={}";
		cashier.pay(401);
		CashierSession.await(() -> cashier.message(10092) != null); // cancelled
		assertNull(cashier.message(10091));
		assertEquals("[]", cashier.results.toString());

		// The second order is order-2, and its query is call 3 because the cancelled first order
		// was never queried.
		PaymentApp.answer = "resultStatus={7001};memo={};result={}";
		cashier.pay(401);
		CashierSession.await(() -> cashier.message(10095) != null);
		assertNotNull(cashier.message(10091));
		assertEquals("order-2", cashier.server.calls().get(3).body().getString("OrderID"));
	}

	@Test
	@Config(shadows = PaymentApp.class, instrumentedPackages = "com.alipay.sdk.app")
	public void ordinaryFailureFailsThePaymentAndTheOrderIsQueried() throws Exception {
		PaymentApp.answer = "resultStatus={4000};memo={订单支付失败};result={}";
		cashier.pay(401);
		CashierSession.await(() -> cashier.message(10095) != null);
		assertNotNull(cashier.message(10091)); // the payment failed
	}
}
