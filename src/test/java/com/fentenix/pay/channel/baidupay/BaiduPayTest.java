/*
 * Pays with the wallet (pay type 16) from the cashier, with a WalletServerStub on the wallet's
 * side and the wallet's screens walked by hand. WalletPayTest.next returns the intent of the next
 * started screen, and each step builds that intent into its activity before acting on it. One test
 * reaches the password screen through a synced account and cancels there; the other is refused at
 * login and fails.
 */
package com.fentenix.pay.channel.baidupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.baidu.android.pay.User;
import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.ui.LoginActivity;
import com.baidu.android.pay.ui.PwdPayActivity;
import com.baidu.android.pay.ui.WalletPayTest;
import com.baidu.android.pay.ui.WelcomeActivity;
import com.baidu.android.pay.util.Account;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pay with the wallet (16) from the cashier: order, the wallet's screens, their result on the cashier. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPayTest {
	private CashierSession cashier;
	private WalletServerStub wallet;

	@Before
	public void setUp() throws Exception {
		WalletPayTest.resetWallet(RuntimeEnvironment.getApplication());
		WalletServerStub.Settings s = new WalletServerStub.Settings();
		// The wallet knows order-1 at 1000, the id the pay server gives its first order, so the
		// cashier's order is one it can pay.
		s.orders.put("order-1", 1000L); // the pay server's first order
		s.bduss = "U1";
		s.payPassword = "135790";
		s.balance = 5000;
		wallet = WalletServerStub.start(s);
		HostConfig.getInstance().setWalletHosts(wallet.host(), wallet.host());
		// A static field, so it is cleared here; otherwise a value left by an earlier test would
		// carry over.
		LoginActivity.tokenValue = null;
		cashier = new CashierSession(16);
		// Drops the start of the hub, so the next started activity is the wallet's first screen.
		shadowOf(cashier.activity).clearNextStartedActivities(); // the cashier hub
	}

	@After
	public void tearDown() {
		cashier.close();
		wallet.stop();
	}

	@Test
	public void signedInUserLeavingThePasswordScreenCancels() throws Exception {
		User user = new User();
		user.userType = Account.LOGIN_TYPE_BDUSS;
		user.tokenValue = "U1";
		// A synced account whose token equals the stub's bduss "U1" leads from the welcome screen
		// straight to the password screen, with no login.
		Account.getInstance(RuntimeEnvironment.getApplication()).sync(user);
		cashier.pay(16);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				WalletPayTest.next(cashier.activity, WelcomeActivity.class)).setup().get();
		assertEquals(16, cashier.server.calls().get(1).body().getInt("PayType"));
		PwdPayActivity screen = Robolectric.buildActivity(PwdPayActivity.class,
				WalletPayTest.next(welcome, PwdPayActivity.class)).setup().get();
		// Closing the password screen asks for confirmation in a dialog; its positive button
		// confirms leaving.
		screen.findViewById(ResourceHelper.getId(screen, "btn_close")).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(screen, "ebpay_dialog_positive_btn")).performClick();
		CashierSession.await(() -> cashier.message(10092) != null); // cancelled
		assertNull(cashier.message(10091));
		// Only call 0 and the order, call 1: a cancelled payment is not queried.
		assertEquals(2, cashier.server.calls().size()); // nothing to query
	}

	@Test
	public void refusedWalletLoginFailsThePaymentAndTheOrderIsQueried() throws Exception {
		// Every query answers error 6999, which the hub gets as arg1 of 10095.
		cashier.server.on("/c/qr", call -> PayServerStub.error(6999, "支付失败"));
		cashier.pay(16);
		// With no synced account the wallet opens its login screen, and pressing back there
		// refuses the login.
		Robolectric.buildActivity(LoginActivity.class, WalletPayTest.next(cashier.activity, LoginActivity.class))
				.setup().get().onBackPressed();
		CashierSession.await(() -> cashier.message(10095) != null);
		assertNotNull(cashier.message(10091)); // the payment failed
		// The failed order is queried as call 2, with the server's first order id.
		assertEquals("order-1", cashier.server.calls().get(2).body().getString("OrderID"));
		assertEquals(6999, cashier.message(10095).arg1); // unpaid
		assertNull(cashier.message(10092));
	}
}
