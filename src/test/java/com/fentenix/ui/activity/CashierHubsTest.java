/*
 * Robolectric tests from FenteNix.startPay to the three cashier hubs: PayHubActivity,
 * MiniPayHubActivity and FenteNixHubActivity. The startPay helper builds the begin-session reply
 * from a balance, a PayView hub flag and cardMinimum, serves it on /c/beg and calls
 * FenteNix.startPay. It then builds whichever activity was started, after checking its class.
 * Tests drive pay lists, dialogs and password fields, and check the channel Intent, the OrderBean
 * in FenteNix.mSDKMain, the /c/pay call, or the result strings gathered in results.
 */
package com.fentenix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.R;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.pay.channel.uppay.UpPayHandler;
import com.fentenix.pay.channel.uppay.UpPayResultActivity;
import com.fentenix.pay.channel.weixinpay.WeixinWapPayActivity;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.minipay.BankCardActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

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

/** From the app's startPay against the pay-server stand-in to the three cashier hubs. */
@RunWith(RobolectricTestRunner.class)
public class CashierHubsTest {
	private PayServerStub server;
	private Activity app;
	/**
	 * Each pay result callback appends "code:info", so one test can check several hubs' results in
	 * order.
	 */
	private final List<String> results = new ArrayList<String>();
	/** The card type's (6) minimum in the cashier startPay serves. */
	private int cardMinimum = 1;

	@Before
	public void setUp() throws Exception {
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
		try (ServerSocket closed = new ServerSocket(0)) {
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		FenteNix.mPayResultCallback = null;
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
		app = Robolectric.buildActivity(Activity.class).setup().get();
		FenteNix.init(app, FenteNix.PORTRAIT, "app-1");
	}

	@After
	public void tearDown() {
		server.stop();
		// Without this, the next test's setUp would start with the cached account of this one.
		AccountCacheHelper.getInstance().destroy(); // as the cashier does when it closes
		FenteNix.mPayResultCallback = null;
	}

	/** startPay with a cashier of this balance and hub flag (user type T, no password up to 5.00); the hub it opens, built. */
	private <T extends Activity> T startPay(int balance, int hub, Class<T> expected) throws Exception {
		// Amounts are in hundredths: Price 1000 is 10.00. ResrcType 20 lists two bound cards
		// separated by &, each as id, bank, card type and number. The hub shows only the number's
		// last four digits, as "(1234)".
		String cashier = "{'AccountInfo':{'LoginName':'u1','AccountType':'T','NoPwdLimit':500,'ResrcList':[{'ResrcType':10,'ResrcInfo':'"
				+ balance + "'},{'ResrcType':20,'ResrcInfo':'b1,ICBC,DC,6222001234&b2,CMB,CC,4321'}]},"
				+ "'OrderInfo':{'TransID':'T-1','Feeinfo':{'FeeID':'F-1','Price':1000},'WaresName':'gold','PaytypeList':["
				+ "{'PayType':6,'PayTypeDesc':'card','Discount':100,'Minpayfee':" + cardMinimum + ",'IfCheckPwd':1},"
				+ "{'PayType':5,'PayTypeDesc':'wallet','Discount':110,'Minpayfee':1},"
				+ "{'PayType':4,'PayTypeDesc':'union','Discount':85,'Minpayfee':1}]},"
				+ "'View':{'PayView':" + hub + ",'ReqPayPwd':0,'PayTypeShowe':{'4':'fast'}},"
				+ "'User':{'LoginName':'u1','Token':'tok-1','Voucher':'dc-1'}}";
		server.on("/c/beg", call -> PayServerStub.ok(new JSONObject(cashier)));
		FenteNix.startPay(app, "cp-1", (code, sign, info) -> results.add(code + ":" + info));
		// peek waits for the started Intent without consuming it; getNextStartedActivity below
		// then takes it off the queue.
		Intent started = await(() -> shadowOf(app).peekNextStartedActivity());
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(expected, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static <V> V await(Supplier<V> value) throws Exception {
		// Polls like AccountActivitiesTest's await for up to about 5 seconds and returns the first
		// non-null value.
		for (int i = 0; i < 500 && value.get() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(value.get() != null);
		return value.get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static ListView payList(Activity hub) {
		// The ListView sits two levels inside ll_pay_list.
		return (ListView) ((ViewGroup) ((ViewGroup) hub.findViewById(R.id.ll_pay_list)).getChildAt(0)).getChildAt(0);
	}

	private static View row(ListView list, int position) {
		// Measure and layout make the ListView create its child rows; before layout, getChildAt
		// returns null. A height of 2000 fits all three rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	@Test
	public void normalCashierListsTheTypesAndATapOrdersThroughSDKMain() throws Exception {
		PayHubActivity hub = startPay(1200, 3, PayHubActivity.class);
		assertEquals("gold", text(hub, R.id.tv_wares_name_aipay));
		assertEquals("10.00", text(hub, R.id.tv_price_aipay));
		// A balance of 1200 is shown as 120.0.
		assertEquals("120.0", text(hub, R.id.tv_balance));
		ListView list = payList(hub);
		assertEquals(3, list.getCount());
		View union = row(list, 2);
		assertEquals("union", ((TextView) union.findViewById(R.id.tv_pay_type_name)).getText());
		// Discount 85 is shown as 8.5折, and the PayTypeShowe entry for type 4 supplies the "fast"
		// message.
		assertEquals("8.5折", ((TextView) union.findViewById(R.id.tv_pay_type_discount)).getText());
		assertEquals("fast", ((TextView) union.findViewById(R.id.tv_pay_type_msg)).getText());
		// Discount 100 means no discount, so its label is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_pay_type_discount).getVisibility());

		list.performItemClick(union, 2, 0); // the union channel opens its screen with the order
		Intent channel = shadowOf(hub).getNextStartedActivity();
		assertEquals(UpPayResultActivity.class.getName(), channel.getComponent().getClassName());
		OrderBean order = (OrderBean) channel.getSerializableExtra(UpPayHandler.TAG);
		assertEquals(4, order.getPayChannel().PayType);
		// 1000 × 85 / 100 gives 850.
		assertEquals(850, order.getFinalPayPrice());
		assertEquals("F-1", order.getFeeID());
		// Both channel screens are declared with the translucent theme.
		for (Class<?> screen : new Class<?>[] {UpPayResultActivity.class, WeixinWapPayActivity.class}) { // the cashier shows through
			assertEquals(android.R.style.Theme_Translucent_NoTitleBar,
					hub.getPackageManager().getActivityInfo(new ComponentName(hub, screen), 0).getThemeResource());
		}
	}

	@Test
	public void walletPaysWithThePasswordAfterTheFeeIsConfirmed() throws Exception {
		PayHubActivity hub = startPay(1200, 3, PayHubActivity.class);
		ListView list = payList(hub);
		// Discount 110 makes 1000 into 1100 (11.00), which is over the NoPwdLimit of 500. The
		// dialog shows the 1.00 fee, run through ToDBC the same way the dialog text is.
		list.performItemClick(row(list, 1), 1, 0); // 11.00 is over the no-password limit
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
				.endsWith(CommonDialog.Builder.ToDBC("11.0元，其中手续费1.00元")));
		clickDialog(R.id.b_positive_button);
		Intent wallet = shadowOf(hub).getNextStartedActivity();
		assertEquals(FenteNixHubActivity.class.getName(), wallet.getComponent().getClassName());
		// The normal hub finishes once it hands the order to the wallet hub.
		assertTrue(hub.isFinishing());

		FenteNixHubActivity walletHub = Robolectric.buildActivity(FenteNixHubActivity.class, wallet).setup().get();
		assertEquals("11.00元", text(walletHub, R.id.tv_wares_price_aipay));
		TextView password = walletHub.findViewById(R.id.myEditText);
		assertEquals(View.VISIBLE, password.getVisibility());
		// Six digits are enough for the hub to send /c/pay without a submit click.
		password.setText("123456");
		PayServerStub.Call pay = await(() -> server.calls().stream().filter(c -> c.path.equals("/c/pay")).findFirst().orElse(null));
		assertEquals(5, pay.body().getInt("PayType"));
		assertEquals(1100, pay.body().getInt("Price"));
		assertTrue(pay.body().has("PayPwd"));
	}

	@Test
	public void shortBalanceOffersATopUp() throws Exception {
		// With 900 instead of 1200, the wallet row leads to the top-up offer instead of the fee
		// confirmation.
		PayHubActivity hub = startPay(900, 3, PayHubActivity.class);
		ListView list = payList(hub);
		list.performItemClick(row(list, 1), 1, 0);
		clickDialog(R.id.b_positive_button); // 去充值
		assertEquals(ChargeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void miniHubShowsTheBoundCardAndTheChosenOneIsPaid() throws Exception {
		MiniPayHubActivity mini = startPay(1200, 2, MiniPayHubActivity.class);
		assertEquals("ICBC DC", text(mini, R.id.tv_bank_name));
		assertEquals("(1234)", text(mini, R.id.tv_bank_num));
		mini.findViewById(R.id.ll_bank_card).performClick();
		Intent cards = shadowOf(mini).getNextStartedActivity();
		BankCardActivity cardList = Robolectric.buildActivity(BankCardActivity.class, cards).setup().get();
		ViewGroup rows = (ViewGroup) ((ViewGroup) cardList.findViewById(R.id.ll_listView_bankCard)).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		// Choosing the second card (b2) finishes the list.
		rows.getChildAt(1).performClick();
		assertTrue(cardList.isFinishing());
		// The result is handed to the hub by hand, because the Robolectric activity does not
		// deliver it itself.
		shadowOf(mini).receiveResult(cards, Activity.RESULT_OK, null);
		assertEquals("CMB CC", text(mini, R.id.tv_bank_name));

		((TextView) mini.findViewById(R.id.myEditText)).setText("654321");
		OrderBean order = FenteNix.mSDKMain.getOrderBean();
		assertEquals(6, order.getPayChannel().PayType);
		// The chosen card's bindid goes into the order, and the order is marked as paid by
		// binding.
		assertEquals("{\"bindid\":\"b2\"}", order.getPayInfo());
		assertEquals(1, order.getPayByBind());
		assertTrue(order.getPayPwd().length() > 0);
	}

	@Test
	public void addingACardOrdersWithoutABinding() throws Exception {
		MiniPayHubActivity mini = startPay(1200, 2, MiniPayHubActivity.class);
		mini.findViewById(R.id.ll_bank_card).performClick();
		BankCardActivity cardList = Robolectric.buildActivity(BankCardActivity.class, shadowOf(mini).getNextStartedActivity()).setup().get();
		// Adding a card keeps the card channel but clears the binding.
		cardList.findViewById(R.id.btn_add_bankCard).performClick();
		assertEquals(6, FenteNix.mSDKMain.getOrderBean().getPayChannel().PayType);
		assertEquals(0, FenteNix.mSDKMain.getOrderBean().getPayByBind());
		assertEquals("{}", FenteNix.mSDKMain.getOrderBean().getPayInfo()); // no bound card's bindid
	}

	@Test
	public void walletHubOpensWithNoBalanceToOfferTheWalletType() throws Exception {
		FenteNixHubActivity wallet = startPay(0, 1, FenteNixHubActivity.class);
		// The price shows as 10.00, without the wallet type's 110 markup.
		assertEquals("10.00元", text(wallet, R.id.tv_wares_price_aipay));
	}

	@Test
	public void miniHubOpensWithItsBoundCardWhenThePriceIsUnderTheCardTypesMinimum() throws Exception {
		cardMinimum = 2000; // over the 10.00 price: the card type is not offered
		MiniPayHubActivity mini = startPay(1200, 2, MiniPayHubActivity.class);
		assertEquals("ICBC DC", text(mini, R.id.tv_bank_name));
	}

	@Test
	public void leavingAHubReportsItsCode() throws Exception {
		PayHubActivity hub = startPay(1200, 3, PayHubActivity.class);
		// Leaving opens a confirmation dialog, and its positive button reports code 2 with the
		// hub's message.
		hub.onBackPressed();
		clickDialog(R.id.b_positive_button);
		assertEquals("[2:取消支付]", results.toString());
		assertTrue(hub.isFinishing());

		// Each later startPay runs in the same test, so results keeps adding entries; the normal
		// hub's message differs from the other two.
		FenteNixHubActivity wallet = startPay(1200, 1, FenteNixHubActivity.class);
		wallet.findViewById(R.id.ll_left_title_bar).performClick();
		clickDialog(R.id.b_positive_button);
		assertEquals("[2:取消支付, 2:用户取消]", results.toString());

		MiniPayHubActivity mini = startPay(1200, 2, MiniPayHubActivity.class);
		mini.onBackPressed();
		clickDialog(R.id.b_positive_button);
		assertEquals("[2:取消支付, 2:用户取消, 2:用户取消]", results.toString());
	}
}
