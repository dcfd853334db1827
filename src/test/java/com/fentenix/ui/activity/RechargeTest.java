package com.fentenix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.R;
import com.fentenix.openid.channel.ipay.ui.WebActivity;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.widget.CommonDialog;

import java.util.Arrays;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Topping the account up from the cashier: charge type, amount, the charge order and its result. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private CashierSession cashier;
	private PayServerStub server;
	private PayHubActivity hub;
	private ChargeActivity charge;

	@Before
	public void setUp() throws Exception {
		cashier = new CashierSession(settings -> {
			settings.payView = 3;
			settings.rechargeTypes.put(401, "alipay");
			settings.rechargeMin = 500;
			settings.rechargeMax = 100000;
			settings.rechargeAmounts.addAll(Arrays.asList(1, 10, 50, 100, 2000));
			settings.params.put("send_times", "0");
			settings.params.put("query_max_times", "0");
		}, 401);
		server = cashier.server;
		hub = (PayHubActivity) cashier.hub;
		hub.findViewById(R.id.btn_charge).performClick();
		charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		cashier.close();
	}

	private static <V> V await(Supplier<V> value) throws Exception {
		for (int i = 0; i < 500 && value.get() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(value.get() != null);
		return value.get();
	}

	/** The user taps the charge type; the amount screen it opens, built. */
	private SelectAmountActivity pickChargeType() {
		AbsListView list = (AbsListView) ((ViewGroup) ((ViewGroup) charge.findViewById(R.id.ll_charge_listview)).getChildAt(0)).getChildAt(0);
		assertEquals(1, list.getCount());
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		View row = list.getChildAt(0);
		assertEquals("alipay", ((TextView) row.findViewById(R.id.tv_pay_type_name)).getText());
		list.performItemClick(row, 0, 0);
		return Robolectric.buildActivity(SelectAmountActivity.class, shadowOf(charge).getNextStartedActivity()).setup().get();
	}

	/** The amounts the grid offers, and the grid. */
	private static AbsListView grid(SelectAmountActivity amounts) {
		AbsListView grid = (AbsListView) ((ViewGroup) ((ViewGroup) amounts.findViewById(R.id.ll_gridview)).getChildAt(0)).getChildAt(0);
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 2000);
		return grid;
	}

	private PayServerStub.Call awaitCall(String path) throws Exception {
		return await(() -> server.calls().stream().filter(c -> c.path.equals(path)).findFirst().orElse(null));
	}

	@Test
	public void aListedAmountIsChargedThroughTheChannelAndThePaidResultShown() throws Exception {
		assertEquals("悦付币", ((TextView) charge.findViewById(R.id.tv_yingyongdou)).getText().toString()); // no Unit: the SDK's own
		SelectAmountActivity amounts = pickChargeType();
		AbsListView grid = grid(amounts);
		assertEquals(3, grid.getCount()); // 1 is under the 5.00 minimum, 2000 over the maximum
		assertEquals("50元", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_select_amount)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		server.markPaid("order-1"); // the user pays in the payment app, which the stand-in cannot
		server.notifyUrl = "http://127.0.0.1/notify";
		amounts.findViewById(R.id.btn_submit_pay).performClick();

		JSONObject order = awaitCall("/c/pay").body();
		assertEquals(401, order.getInt("PayType"));
		assertEquals(5000, order.getInt("Price"));
		assertEquals("order-1", awaitCall("/c/qr").body().getString("OrderID"));
		Intent notify = await(() -> shadowOf(amounts).peekNextStartedActivity());
		assertEquals(WebActivity.class.getName(), notify.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notify", notify.getStringExtra("PARAM_REQUIRED_STRING_URL"));
		await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		assertTrue(amounts.isFinishing()); // back to the cashier
		assertTrue(charge.isFinishing());
		assertFalse(hub.isFinishing());
	}

	@Test
	public void aTypedAmountIsChargedAndAnUnpaidResultAsksToKeepWaiting() throws Exception {
		SelectAmountActivity amounts = pickChargeType();
		((EditText) amounts.findViewById(R.id.et_input_amount)).setText("12");
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		JSONObject order = awaitCall("/c/pay").body();
		assertEquals(401, order.getInt("PayType"));
		assertEquals(1200, order.getInt("Price"));
		awaitCall("/c/qr"); // unpaid: the user is asked whether to keep waiting
		TextView asked = await(() -> ShadowDialog.getLatestDialog() == null ? null
				: (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message));
		assertEquals(CommonDialog.Builder.ToDBC(amounts.getString(R.string.pay_query_chargeresult_time_out)), asked.getText().toString());
	}

	@Test
	public void anAmountUnderTheMinimumOrEmptyIsRefused() throws Exception {
		SelectAmountActivity amounts = pickChargeType();
		EditText input = amounts.findViewById(R.id.et_input_amount);
		input.setText("4");
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		assertEquals("您最少需支付5元", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		amounts.findViewById(R.id.btn_submit_pay).performClick();
		assertEquals("输入的金额不能为空,请重新输入!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertTrue(server.calls().stream().noneMatch(c -> c.path.equals("/c/pay")));
	}
}
