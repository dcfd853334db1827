/*
 * Pays with a card from the cashier. cardScreen opens a cashier whose server lists one phone card
 * and two game cards, taps the pay type and builds the GamepayActivity that the tap started. The
 * tests then choose options, submit a card number and password, and check the /c/pay body, the
 * queries that follow and what the hub and the app are told. Each test makes its own cashier,
 * which tearDown closes.
 */
package com.fentenix.pay.channel.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentenix.R;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stub.PayServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay by a game card (2) or phone card (1) from the cashier: card entry, order, query. */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
	private CashierSession cashier;

	@After
	public void tearDown() {
		cashier.close();
	}

	/** The cashier (price 10 yuan) with the server's card settings; the tap on the pay type opens the card screen. */
	private GamepayActivity cardScreen(int payType) throws Exception {
		// The server's card lists: each card name maps to the face values it offers.
		cashier = new CashierSession(server -> {
			server.phoneCards.put("移动充值卡", new int[] { 10, 20, 50 });
			server.gameCards.put("骏网一卡通", new int[] { 5, 10, 30 });
			server.gameCards.put("盛大卡", new int[] { 10, 50 });
		}, payType);
		cashier.pay(payType);
		// The intent is taken without waiting, so pay() must start the card screen before it
		// returns.
		Intent started = shadowOf(cashier.activity).getNextStartedActivity();
		assertEquals(GamepayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(GamepayActivity.class, started).setup().get();
	}

	/**
	 * Returns the radio button whose text equals the given text; a missing option fails the test,
	 * naming that text.
	 */
	private static RadioButton option(GamepayActivity screen, int group, String text) {
		RadioGroup options = (RadioGroup) screen.findViewById(group);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (((RadioButton) options.getChildAt(i)).getText().toString().equals(text)) {
				return (RadioButton) options.getChildAt(i);
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Fills both card fields and clicks submit, which runs the screen's checks before any order is
	 * made.
	 */
	private static void submit(GamepayActivity screen, String no, String pwd) {
		((EditText) screen.findViewById(R.id.et_gamepay_card_no)).setText(no);
		((EditText) screen.findViewById(R.id.et_gamepay_card_pwd)).setText(pwd);
		screen.findViewById(R.id.btn_gamepay_submit).performClick();
	}

	@Test
	public void gameCardIsOrderedAndTheOrderQueriedUntilPaid() throws Exception {
		GamepayActivity screen = cardScreen(2);
		assertTrue(option(screen, R.id.rg_gamepay_card_value, "10元").isChecked()); // covers the price
		option(screen, R.id.rg_gamepay_card_type, "盛大卡").performClick();
		// The value buttons follow the card type; after choosing 盛大卡, 50元 is one of its two
		// values.
		option(screen, R.id.rg_gamepay_card_value, "50元").performClick();
		submit(screen, "1234567890123", "876543210");
		// Waits only for the order request to arrive, without idling the main looper, so its
		// answer is handled later by await.
		for (int i = 0; i < 500 && cashier.server.calls().size() < 2; i++) {
			Thread.sleep(10); // the order's answer waits on the main looper
		}
		JSONObject body = cashier.server.calls().get(1).body();
		assertEquals("/c/pay", cashier.server.calls().get(1).path);
		assertEquals(2, body.getInt("PayType"));
		JSONObject card = new JSONObject(body.getString("PayInfo"));
		assertEquals("盛大卡", card.getString("CardType"));
		// 50元 is sent as 5000, the face value times 100.
		assertEquals(5000, card.getInt("CardValue"));
		assertEquals("1234567890123", card.getString("CardNo"));
		assertEquals("876543210", card.getString("CardPwd"));
		// Marked paid before the main looper runs again, so the first query, call 2, already
		// answers paid.
		cashier.server.markPaid("order-1");

		CashierSession.await(() -> cashier.message(10094) != null); // paid: the hub reports to the app
		assertEquals("/c/qr", cashier.server.calls().get(2).path);
		assertEquals(cashier.server.sign("order-1"), FenteNix.mSDKMain.getAppRespSign());
		assertEquals("[0:" + cashier.server.sign("order-1") + "]", cashier.results.toString()); // the app is told paid
		// The card screen closes once the payment is reported.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyOrShortCardNumberIsRefusedAndACardErrorReachesTheCashier() throws Exception {
		GamepayActivity screen = cardScreen(1);
		// The order that passes the checks gets error 6700 from the server.
		cashier.server.on("/c/pay", call -> PayServerStub.error(6700, "密码错误或充值卡无效"));
		submit(screen, "", "876543210");
		// Both refusals are toasts on the card screen and send nothing.
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		submit(screen, "123456789", "876543210");
		assertEquals("卡号不能少于10位", ShadowToast.getTextOfLatestToast());
		// Gives any request 100 ms to arrive; only call 0, made when the cashier opened, is there.
		Thread.sleep(100);
		assertEquals(1, cashier.server.calls().size()); // no order

		// Ten digits pass the length check, and a six-digit password passes too.
		submit(screen, "1234567890", "876543");
		CashierSession.await(() -> cashier.message(10101) != null);
		assertEquals(1, cashier.server.calls().get(1).body().getInt("PayType"));
		// The order error reaches the hub as 10101 with the server's code, and the card screen
		// closes.
		assertEquals(6700, cashier.message(10101).arg1);
		assertTrue(screen.isFinishing());
	}
}
