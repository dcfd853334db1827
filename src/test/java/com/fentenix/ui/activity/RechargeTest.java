/*
 * Runs the recharge path of the pay hub under Robolectric against a CashierSession whose
 * PayServerStub each test configures through open. Every test must call open first, because it
 * fills the cashier, server and hub fields that the helpers and tearDown use. The helpers click
 * from the hub to ChargeActivity and then to SelectAmountActivity. await polls the main looper
 * until the server has recorded a request or the UI shows a toast or dialog. Assertions read the
 * JSON bodies of the /c/pay and /c/qr calls, the messages shown and the balance the hub displays
 * afterwards.
 */
package com.fentenix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fentenix.pay.channel.CashierSession.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.R;
import com.fentenix.openid.channel.ipay.ui.LoginActivity;
import com.fentenix.openid.channel.ipay.ui.WebActivity;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.widget.CommonDialog;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Topping the account up from the cashier of the stand-in's own answers: charge type, amount, the
 * charge order, its result and the balance it leaves; a guest is asked to log in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	/**
	 * Filled by open; server and hub are taken from the same cashier, so all three describe one
	 * session.
	 */
	private CashierSession cashier;
	private PayServerStub server;
	private PayHubActivity hub;

	/** The start's cashier (Alipay, UnionPay or the balance of 6.00, the stand-in's recharge types and amounts), with these settings. */
	private void open(Consumer<PayServerStub> settings) throws Exception {
		// The base settings run before the test's own consumer, so a test can override the balance
		// or these params. The PayType 401 asserted in the charge orders below matches the 401
		// passed here.
		cashier = new CashierSession(stub -> {
			// Balances, prices and limits are kept in hundredths: 600 is 6.00, and a typed amount
			// of 12 goes out as Price 1200.
			stub.balance = 600;
			stub.params.put("send_times", "0");
			stub.params.put("query_max_times", "0");
			settings.accept(stub);
		}, 401, 4, PayServerStub.PAYTYPE_BALANCE);
		server = cashier.server;
		hub = (PayHubActivity) cashier.hub;
	}

	@After
	public void tearDown() {
		// Closes the session after each test, so the next test opens a fresh one.
		cashier.close();
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each round so
	 * work posted from background threads reaches the UI; null means not ready yet. Conditions are
	 * written as suppliers returning true or null, as in the toast check. The supplier is called
	 * again for the returned value, so it must keep returning a result once it is non-null.
	 */
	private static <V> V await(Supplier<V> value) throws Exception {
		for (int i = 0; i < 500 && value.get() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(value.get() != null);
		return value.get();
	}

	/** The list view a screen's container holds, laid out. */
	private static AbsListView list(Activity screen, int container) {
		// The list sits two levels inside the container (the container's first child, then that
		// child's first child), so a change to that nesting breaks every helper. Measuring and
		// laying it out at 480 by 2000 makes the list create its row views; before layout,
		// getChildAt has no rows to return.
		AbsListView list = (AbsListView) ((ViewGroup) ((ViewGroup) screen.findViewById(container)).getChildAt(0)).getChildAt(0);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** The user taps 充值 in the hub. */
	private ChargeActivity charge() throws Exception {
		// Taps the charge button; next then yields the screen started from the hub, expected to be
		// ChargeActivity.
		hub.findViewById(R.id.btn_charge).performClick();
		return next(hub, ChargeActivity.class);
	}

	/** The user taps the first charge type of the recharge screen; the amount screen it opens. */
	private static SelectAmountActivity pickChargeType(ChargeActivity charge) throws Exception {
		AbsListView types = list(charge, R.id.ll_charge_listview);
		// Exactly two charge types are expected, in this order. The first one is always the one
		// tapped, so every test that uses this helper charges with it.
		assertEquals(2, types.getCount());
		View row = types.getChildAt(0);
		assertEquals("支付宝", ((TextView) row.findViewById(R.id.tv_pay_type_name)).getText());
		assertEquals("银联卡", ((TextView) types.getChildAt(1).findViewById(R.id.tv_pay_type_name)).getText());
		types.performItemClick(row, 0, 0);
		return next(charge, SelectAmountActivity.class);
	}

	/** The user taps the amount of the grid's row i and submits it. */
	private static void submitListed(SelectAmountActivity amounts, int i) {
		AbsListView grid = list(amounts, R.id.ll_gridview);
		// Clicking the item selects that amount before the submit button sends it; i is a row
		// index of the laid-out grid, so that row must fall within the 2000-pixel layout.
		grid.performItemClick(grid.getChildAt(i), i, 0);
		amounts.findViewById(R.id.btn_submit_pay).performClick();
	}

	/** The user taps the balance row of the hub's pay list. */
	private void tapBalance() {
		AbsListView payTypes = list(hub, R.id.ll_pay_list);
		// The loop does not stop at a match: every row whose name label reads "5" is clicked.
		// contentEquals compares the characters, so a styled label matches too.
		for (int i = 0; i < payTypes.getCount(); i++) {
			View row = payTypes.getChildAt(i);
			if ("5".contentEquals(((TextView) row.findViewById(R.id.tv_pay_type_name)).getText())) {
				payTypes.performItemClick(row, i, 0);
			}
		}
	}

	private PayServerStub.Call awaitCall(String path, int nth) throws Exception {
		// nth counts from zero among calls with exactly this path, in the order server.calls()
		// lists them; awaitCall("/c/pay", 1) waits for the second charge order.
		return await(() -> server.calls().stream().filter(c -> c.path.equals(path)).skip(nth).findFirst().orElse(null));
	}

	@Test
	public void aShortBalanceToppedUpWithAListedAmountShowsInTheHubAndPays() throws Exception {
		open(settings -> { });
		tapBalance(); // 10.00 is more than the 6.00 balance
		// This is the dialog shown for the short balance; its positive button opens the recharge
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.b_positive_button).performClick(); // 去充值
		ChargeActivity charge = next(hub, ChargeActivity.class);
		assertEquals("悦付币", ((TextView) charge.findViewById(R.id.tv_yingyongdou)).getText().toString()); // no Unit: the SDK's own
		SelectAmountActivity amounts = pickChargeType(charge);
		// Under the default settings the grid lists four amounts.
		assertEquals(4, list(amounts, R.id.ll_gridview).getCount());
		server.markPaid("order-1"); // the user pays in the payment app, which the stand-in cannot
		// The finished charge hands this notify URL to WebActivity, as checked below.
		server.notifyUrl = "http://127.0.0.1/notify";
		// Row 1 is the second listed amount; its order carries Price 5000, that is 50.00.
		submitListed(amounts, 1);

		JSONObject order = awaitCall("/c/pay", 0).body();
		assertEquals(401, order.getInt("PayType"));
		assertEquals(5000, order.getInt("Price"));
		// The result query asks about order-1, the order marked paid before the submit.
		assertEquals("order-1", awaitCall("/c/qr", 0).body().getString("OrderID"));
		Intent notify = await(() -> shadowOf(amounts).peekNextStartedActivity());
		assertEquals(WebActivity.class.getName(), notify.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notify", notify.getStringExtra("PARAM_REQUIRED_STRING_URL"));
		// The success toast is awaited as a condition; by then both recharge screens are
		// finishing.
		await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		assertTrue(amounts.isFinishing()); // back to the cashier
		assertTrue(charge.isFinishing());
		// Calls onResume directly because nothing in the test brings the hub back to the front;
		// the balance is then read after the recharge.
		ReflectionHelpers.callInstanceMethod(hub, "onResume"); // the hub shows again
		assertEquals("560.0", ((TextView) hub.findViewById(R.id.tv_balance)).getText().toString());

		tapBalance(); // now enough: the balance's own screen pays
		FenteNixHubActivity wallet = next(hub, FenteNixHubActivity.class);
		server.markPaid("order-2");
		wallet.findViewById(R.id.button_submit).performClick();
		// The second charge order (index 1) uses the balance pay type, not the 401 of the
		// recharge.
		assertEquals(PayServerStub.PAYTYPE_BALANCE, awaitCall("/c/pay", 1).body().getInt("PayType"));
		await(() -> cashier.results.isEmpty() ? null : true);
		// cashier.results must hold exactly one entry: 0, a colon, then the server's signature of
		// order-2.
		assertEquals("[0:" + server.sign("order-2") + "]", cashier.results.toString());
	}

	@Test
	public void aTypedAmountIsChargedAndAnUnpaidResultAsksToKeepWaiting() throws Exception {
		open(settings -> { });
		SelectAmountActivity amounts = pickChargeType(charge());
		((EditText) amounts.findViewById(R.id.et_input_amount)).setText("12");
		// A typed 12 goes out as Price 1200, in the same hundredths as the listed amounts.
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		JSONObject order = awaitCall("/c/pay", 0).body();
		assertEquals(401, order.getInt("PayType"));
		assertEquals(1200, order.getInt("Price"));
		awaitCall("/c/qr", 0); // unpaid: the user is asked whether to keep waiting
		TextView asked = await(() -> ShadowDialog.getLatestDialog() == null ? null
				: (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message));
		// The expected message is passed through CommonDialog.Builder.ToDBC before the comparison,
		// which is the form the dialog shows.
		assertEquals(CommonDialog.Builder.ToDBC(amounts.getString(R.string.pay_query_chargeresult_time_out)), asked.getText().toString());
	}

	@Test
	public void amountsOutsideTheTypesLimitsAreNotListedAndATypedOneUnderTheMinimumOrEmptyIsRefused() throws Exception {
		open(settings -> {
			// The limits are in hundredths while the listed amounts are whole units. 10 becomes
			// 1000, inside 500 to 100000, so it is the only amount kept.
			settings.rechargeMin = 500;
			settings.rechargeMax = 100000;
			settings.rechargeAmounts.clear();
			settings.rechargeAmounts.addAll(Arrays.asList(1, 10, 2000));
		});
		SelectAmountActivity amounts = pickChargeType(charge());
		AbsListView grid = list(amounts, R.id.ll_gridview);
		assertEquals(1, grid.getCount()); // 1 is under the 5.00 minimum, 2000 over the maximum
		assertEquals("10元", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_select_amount)).getText().toString());
		EditText input = amounts.findViewById(R.id.et_input_amount);
		// A typed 4 is 400, below the 500 minimum, so the charge is refused with a toast and the
		// field is cleared.
		input.setText("4");
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		assertEquals("您最少需支付5元", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		// The refusal cleared the field, so this second submit hits the empty-input check.
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		assertEquals("输入的金额不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());
		// Gives any background request time to reach the server before checking that no charge
		// order was sent.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertTrue(server.calls().stream().noneMatch(c -> c.path.equals("/c/pay")));
	}

	@Test
	public void withNoAmountInTheTypesLimitsSubmitSaysSoAndStays() throws Exception {
		open(settings -> settings.rechargeMax = 500); // under the smallest amount, 10.00
		SelectAmountActivity amounts = pickChargeType(charge());
		// Even 10.00, the smallest amount, is above the 500 maximum, so the grid is empty and a
		// submit only shows a toast and leaves the screen open.
		assertEquals(0, list(amounts, R.id.ll_gridview).getCount());
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		assertEquals("暂无可用的充值金额,请选择其他支付方式!", ShadowToast.getTextOfLatestToast());
		assertFalse(amounts.isFinishing());
	}

	@Test
	public void aTypesRateShowsItsFeeBeforeTheCharge() throws Exception {
		// A rate of 5 applied to the first listed amount, 10, gives a fee of 10 × 5 / 100 = 0.5,
		// so 9.5 arrives; the confirmation states these figures.
		open(settings -> settings.rechargeRate = 5);
		SelectAmountActivity amounts = pickChargeType(charge());
		submitListed(amounts, 0);
		TextView asked = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
		assertEquals(CommonDialog.Builder.ToDBC("本次充值10元，需支付手续费0.5元，实际到账9.5元，是否继续？"), asked.getText().toString());
	}

	@Test
	public void aGuestIsAskedToLogInAndCannotRecharge() throws Exception {
		// With an empty login name the hub treats the user as a guest. The login link shows, the
		// charge button is gone, and tapping the link starts LoginActivity.
		open(settings -> settings.loginName = "");
		TextView login = hub.findViewById(R.id.tv_right_activity_msg);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(hub.getString(R.string.ipay_ui_login), login.getText().toString());
		assertEquals(View.GONE, hub.findViewById(R.id.btn_charge).getVisibility());
		hub.findViewById(R.id.ll_right_activity_btn).performClick();
		next(hub, LoginActivity.class);
	}
}
