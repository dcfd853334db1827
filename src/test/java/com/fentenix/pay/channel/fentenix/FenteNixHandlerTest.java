/*
 * Tests SDKMain's balance payment against a PayServerStub whose /c/beg returns the fixed CASHIER
 * answer, so the order, the pay types and the balance are known in advance. setUp repeats
 * CashierSession's preparation with that answer and then wires the hub through
 * CashierSession.openHub, so each message SDKMain sends the hub lands in messages and each
 * onPayResult call lands in results. Each test either taps a pay type as the hub does or calls
 * query directly. It then checks the server's call paths, the messages in the order they came and
 * what the app was told.
 */
package com.fentenix.pay.channel.fentenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cashier's tap on the balance (PayType 5) as the hub makes it: SDKMain.bulidPayInfo, the pay
 * password on the order, SDKMain.startPay; the channel orders (/c/pay) and SDKMain queries the
 * result (/c/qr) from the pay-server stand-in, and hands the hub's handler what the app is told.
 */
@RunWith(RobolectricTestRunner.class)
public class FenteNixHandlerTest {
	/**
	 * User u1 with a balance resource of 5000, order T-1 for fee F-1 at price 1000, and pay types
	 * 5 and 7; org.json reads the single quotes.
	 */
	private static final String CASHIER = "{'AccountInfo':{'LoginName':'u1','AccountType':'T','NoPwdLimit':0,"
			+ "'ResrcList':[{'ResrcType':10,'ResrcInfo':'5000'}]},'OrderInfo':{'TransID':'T-1','Feeinfo':"
			+ "{'FeeID':'F-1','Price':1000},'PaytypeList':[{'PayType':5,'Discount':100},{'PayType':7,'Discount':100}]},"
			+ "'ParamList':[{'ParamName':'send_times','ParamValue':'0'}],'View':{'PayView':1,'ReqPayPwd':1}}";
	private Activity activity;
	private PayServerStub server;
	private final List<Message> messages = new ArrayList<Message>();
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		server.on("/c/beg", call -> PayServerStub.ok(new JSONObject(CASHIER)));
		// The stub accepts only this password; the wrong-password test relies on another one being
		// refused with 6411.
		server.payPassword = "123456";
		server.balance = 5000;
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
		// The socket binds a free port and is closed when the block ends, so trace uploads go to a
		// port the test no longer holds.
		try (ServerSocket closed = new ServerSocket(0)) {
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// SDK state is static and outlives a test, so it is cleared before this test's init rather
		// than in tearDown.
		FenteNix.mPayResultCallback = null;
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FenteNix.init(activity, FenteNix.PORTRAIT, "app-1");
		FenteNix.startPay(activity, "cp-1", (code, sign, info) -> results.add(code + ":" + sign));
		// Waits until the cashier answer has been turned into pay types, since tap() reads its pay
		// type from Cashier.
		await(() -> !Cashier.instance().getmFilterPaytypeSchema().isEmpty());
		CashierSession.openHub(activity, messages);
	}

	@After
	public void tearDown() {
		server.stop();
		FenteNix.mPayResultCallback = null;
	}

	/**
	 * Idles the main looper every 10 ms for at most 500 rounds, about five seconds, then checks
	 * once more so a timeout fails the test.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The hub's tap: the order of the pay type, with the typed password when it has one. */
	private void tap(int payType, String password) {
		OrderBean order = FenteNix.mSDKMain.bulidPayInfo(Cashier.instance().getPayType(payType));
		if (password != null) {
			// The password goes on the order encoded, as the hub sends a typed one; null leaves
			// the order without a password.
			order.setPayPwd(AesKeyCryptor.encodePwd(password));
		}
		FenteNix.mSDKMain.startPay(order, activity);
	}

	private List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (PayServerStub.Call call : server.calls()) {
			paths.add(call.path);
		}
		return paths;
	}

	/**
	 * A loading dialog counts as showing only if a latest dialog exists and is still shown.
	 */
	private static boolean loadingShows() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void balancePayWithThePasswordIsQueriedAndTheAnswerHandedOn() throws Exception {
		tap(5, "123456");
		// unpaid: the query polls, then asks whether to go on
		await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		// Call 1 is /c/pay; its body carries the price, TransID and FeeID from the CASHIER answer.
		JSONObject order = server.calls().get(1).body();
		assertEquals(5, order.getInt("PayType"));
		assertEquals(1000, order.getInt("Price"));
		assertEquals("T-1", order.getString("TransID"));
		assertEquals("F-1", order.getString("FeeID"));
		// Four queries answer unpaid before the dialog asks whether to go on.
		assertEquals("[/c/beg, /c/pay, /c/qr, /c/qr, /c/qr, /c/qr]", paths().toString());
		assertEquals(1, messages.size());
		assertEquals(10090, messages.get(0).what); // the channel is done; no result yet

		// The order id is read from call 2, the first query, because the server assigns it.
		String orderId = server.calls().get(2).body().getString("OrderID");
		server.markPaid(orderId);
		// After markPaid, the positive button makes one more query, which finds the order paid.
		ShadowDialog.getLatestDialog().findViewById(com.fentenix.R.id.b_positive_button).performClick();
		await(() -> messages.size() == 2);
		assertEquals(10094, messages.get(1).what);
		assertEquals(0, messages.get(1).arg1);
		// SDKMain keeps the server's sign for the order, and the app gets the same sign with code
		// 0.
		assertEquals(server.sign(orderId), FenteNix.mSDKMain.getAppRespSign());
		assertEquals("[0:" + server.sign(orderId) + "]", results.toString()); // the app is told paid, with the sign
	}

	@Test
	public void wrongPasswordAnswerIsHandedOnWithItsError() throws Exception {
		tap(5, "654321");
		await(() -> !messages.isEmpty());
		// The /c/pay error for a wrong password reaches the hub as 10101 with the server's code
		// and text, and no query follows.
		assertEquals(10101, messages.get(0).what);
		assertEquals(6411, messages.get(0).arg1);
		assertEquals("支付密码验证失败", messages.get(0).obj);
		assertFalse(loadingShows());
		assertEquals("[/c/beg, /c/pay]", paths().toString());
	}

	@Test
	public void unknownPayTypeFailsWithoutOrdering() throws Exception {
		// Pay type 7 is in the CASHIER answer, yet no order is made; a single idle of the main
		// looper is enough for the failure message.
		tap(7, null);
		ShadowLooper.idleMainLooper();
		assertEquals(10091, messages.get(0).what);
		assertEquals(20001, messages.get(0).arg1);
		assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // the hub's failure toast
		assertFalse(loadingShows());
		assertEquals("[/c/beg]", paths().toString());
	}

	@Test
	public void queryFailuresCarryingDataReachTheCashier() throws Exception {
		// The answer depends on the order id: card-gone gets error 6420, and any other id gets
		// 6903 with a Body whose balance resource is 800.
		server.on("/c/qr", call -> call.body().getString("OrderID").equals("card-gone")
				? PayServerStub.error(6420, "绑卡已过期") : PayServerStub.error(6903, "已充值到账户")
						.put("Body", new JSONObject("{'ResrcList':[{'ResrcType':10,'ResrcInfo':'800'}]}")));
		// Builds the type-5 order on SDKMain before the direct queries; the returned order is not
		// used.
		FenteNix.mSDKMain.bulidPayInfo(Cashier.instance().getPayType(5));
		// The 6420 error reaches the hub as 10095 with that code.
		FenteNix.mSDKMain.query(false, "card-gone", 5);
		await(() -> messages.size() == 1);
		assertEquals(10095, messages.get(0).what);
		assertEquals(6420, messages.get(0).arg1);

		// The 6903 answer's ResrcList changes the cashier balance from 5000 to 800, and the hub
		// gets 12000.
		FenteNix.mSDKMain.query(true, "topped-up", 5); // a charge of the balance
		await(() -> messages.size() == 2);
		assertEquals(12000, messages.get(1).what);
		assertEquals(800, Cashier.instance().getBalance());
	}
}
