/*
 * Tests the one-click bank card channel in two ways. One way gets the channel's handler from
 * HubFactory by reflection and starts it on a plain activity with a hand-built OrderBean,
 * recording every PayCallback report in reports. The other way opens a full CashierSession and
 * checks what the app's callback gets. In both, a OneClickServerStub is installed on a
 * PayServerStub that knows one card. The test then walks the card screens with next(), filling
 * fields it finds by hint or by resource name.
 */
package com.fentenix.pay.channel.oneclickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fentenix.pay.channel.CashierSession.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.AppContext;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.schemas.PayChannelSheme;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.OneClickServerStub;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Config;

import java.lang.reflect.Method;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

/**
 * One-click bank card pay: the handler HubFactory makes for PayType 6 places the order, and the
 * card screens talk to the one-click host (801 fields, 802 SMS code, 803 result poll) of the
 * stand-in until the handler reports to the PayCallback; from the app's cashier, a paid order
 * reaches the app with the pay server's sign.
 */
@RunWith(RobolectricTestRunner.class)
public class OnekeyPayHandlerTest {
	/**
	 * Its last four digits, 3445, are what the mini hub shows.
	 */
	private static final String CARD = "6222020200112233445";
	private PayServerStub server;
	private OneClickServerStub oneClick;
	private Activity hub;
	private final List<String> reports = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// These tests skip FenteNix.init, so the app context and app id are set by hand.
		AppContext.getInstance().init(RuntimeEnvironment.getApplication());
		AppContext.getInstance().appId = "app-1";
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		// The host knows CARD with its holder details and binds B1 to it; submitCardInfo's fixed
		// ID and phone match these details.
		oneClick = OneClickServerStub.on(server).addCard(CARD, "借记卡", "张三", "11010519491231002X", "13800001111")
				.bind("B1", CARD);
		Config.apiUrl = server.url();
		// The one-click host is the same server, and its URL ends with a slash.
		Config.oneClickUrl = server.url() + "/";
		Config.probeUrls = new String[0];
		// A plain activity takes the hub's place; the handler starts its screens from it.
		hub = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void startPay(String bindid) throws Exception {
		startPay(hub, bindid, reports);
	}

	/**
	 * Pays through the handler HubFactory makes for FASTPAY, with the bound card bindid ("": a new
	 * card); what the handler reports goes to reports.
	 */
	public static void startPay(Activity hub, String bindid, List<String> reports) throws Exception {
		// HubFactory and its two methods are looked up by name and made accessible before they are
		// invoked; getInstance is static, so it is invoked on null.
		Class<?> factory = Class.forName("com.fentenix.sdk.main.HubFactory");
		Method getInstance = factory.getDeclaredMethod("getInstance");
		Method create = factory.getDeclaredMethod("creatPayChannel", String.class, String.class);
		getInstance.setAccessible(true);
		create.setAccessible(true);
		PayChannelInterface handler = (PayChannelInterface) create.invoke(getInstance.invoke(null),
				PayChannelSheme.FASTPAY.getChannelName(), PayChannelSheme.FASTPAY.getChannelEntry());
		OrderBean bean = new OrderBean();
		Paytype_Schema type = new Paytype_Schema();
		type.PayType = Paytype_Schema.PAY_ACCOUNT_FASTPAY;
		bean.setPayChannel(type);
		bean.setFeeID("fee-1");
		// The order is fixed at price 600 for transaction T1.
		bean.setFinalPayPrice(600);
		bean.setTransID("T1");
		// An empty bindid leaves PayInfo unset and the order without the bind flag; otherwise
		// PayInfo is {"bindid":...} with FLAG_PAYWITHBIND.
		if (!bindid.isEmpty()) {
			bean.setPayInfo(new JSONObject().put("bindid", bindid).toString());
			bean.setPayByBind(OrderBean.FLAG_PAYWITHBIND);
		}
		handler.startPay(bean, recorder(reports), hub);
	}

	/**
	 * Each report with an outcome adds a short line: its kind and then the order id or the error
	 * code. update, OnorderSuccess and updateOrderID add nothing.
	 */
	private static PayCallback recorder(final List<String> reports) {
		return new PayCallback() {
			public void onPaySuccess(String orderId, View_Schema view) {
				reports.add("paySuccess " + orderId);
			}

			public void onPaying(String orderId, View_Schema view) {
				reports.add("paying " + orderId);
			}

			public void onPayFail(String orderId, int errCode, String errMsg, View_Schema view) {
				reports.add("payFail " + errCode);
			}

			public void onPayCancel(int errCode) {
				reports.add("cancel " + errCode);
			}

			public void onQueryPrev(String orderId, Paytype_Schema schema, int errCode, String errMsg) {
				reports.add("queryPrev " + errCode);
			}

			public void update(int ignoreLast) {
			}

			public void OnorderSuccess() {
			}

			public void onOrderFail(String orderId, int errCode, String errMsg, Object... data) {
				// Also records the first extra data item, which the bound-card failure test
				// compares with the order's PayInfo.
				reports.add("orderFail " + errCode + " " + data[0]);
			}

			public void updateOrderID(String orderId) {
			}
		};
	}

	/**
	 * Up to 1000 rounds of 10 ms, idling the main looper each round, then one more check so a
	 * timeout fails with "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Searches the view tree depth first for the first EditText whose hint equals the text; a
	 * missing hint reads as "null", and no match gives null.
	 */
	private static EditText field(View view, String hint) {
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View view(Activity screen, String id) {
		return screen.findViewById(ResourceUtils.getId(screen, id));
	}

	/** Fills the card-info page the order of the bound card opened and submits it. */
	private InputBankCarMoreInfoActivity submitCardInfo(String holder) throws Exception {
		// The bound card B1 takes the order straight to the card-info page, so no card number is
		// asked.
		startPay("B1");
		return submitCardInfo(next(hub, InputBankCarMoreInfoActivity.class), holder);
	}

	/**
	 * The ID and phone are always the registered ones; only the holder name varies, and the error
	 * test changes that.
	 */
	private static InputBankCarMoreInfoActivity submitCardInfo(InputBankCarMoreInfoActivity info, String holder) {
		View root = info.getWindow().getDecorView();
		field(root, "持卡人姓名").setText(holder);
		field(root, "持卡人身份证号").setText("11010519491231002X");
		field(root, "银行预留的手机号").setText("13800001111");
		view(info, "nextStepButton").performClick();
		return info;
	}

	private static boolean alertShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof CommonDialog && dialog.isShowing();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), "tv_message"))).getText()
				.toString();
	}

	@Test
	public void cardInfoSmsCodeAndResultPollEndInThePayCallback() throws Exception {
		// 0 lets the resend button send a new code at once.
		oneClick.smsWaitSeconds = 0;
		InputBankCarMoreInfoActivity info = submitCardInfo("张三");
		VerificationCodeActivity verify = next(info, VerificationCodeActivity.class);
		String first = oneClick.lastSmsCode();
		// Resending must replace the code, so the first one no longer matches.
		view(verify, "btn_verification_code").performClick();
		await(() -> "短信验证码已经下发".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(first.equals(oneClick.lastSmsCode()));
		((EditText) view(verify, "edit_verification_code")).setText(oneClick.lastSmsCode());
		view(verify, "nextStepButton").performClick();
		// The first poll answers pending; the clock runs on until the next poll's answer is shown.
		await(() -> {
			// Each round moves the main looper's clock on one second, so the handler's timed polls
			// run without real waiting, until six calls are made and an alert shows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return server.calls().size() == 6 && alertShown();
		});
		assertEquals("订单未支付", dialogMessage());
		// The neutral button of that alert ends in paySuccess for order-1, and both card screens
		// close.
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(verify, "b_neutral_button")).performClick();
		assertEquals("[paySuccess order-1]", reports.toString());
		assertTrue(verify.isFinishing() && info.isFinishing());
		// Call 1 is the 801 card-info request with the token the host issued, and call 5 is an 803
		// poll.
		JSONObject fields = server.calls().get(1).request;
		assertEquals(801, fields.getInt("CmdID"));
		assertEquals(oneClick.lastToken(), fields.getString("TokenID"));
		assertEquals("cardinfo", fields.getJSONObject("Body").getString("PageID"));
		assertEquals(803, server.calls().get(5).request.getInt("CmdID"));
	}

	@Test
	public void paidOrderReachesTheAppWithTheServersSignAtTheFirstPaidAnswer() throws Exception {
		// Runs on the cashier's own server; setUp's server is not used here and is stopped in
		// tearDown.
		CashierSession cashier = new CashierSession(OneClickServerStub.PAY_TYPE);
		try {
			// The card is added but not bound, so pay() leads to the card number page.
			oneClick = OneClickServerStub.on(cashier.server)
					.addCard(CARD, "借记卡", "张三", "11010519491231002X", "13800001111");
			Config.oneClickUrl = cashier.server.url() + "/";
			cashier.pay(OneClickServerStub.PAY_TYPE); // no bound card: the card number page
			InputBankCarNoActivity cardNo = next(cashier.activity, InputBankCarNoActivity.class);
			((EditText) view(cardNo, "cardNumberEditText")).setText(CARD);
			view(cardNo, "nextStepButton").performClick();
			InputBankCarMoreInfoActivity info = submitCardInfo(next(cardNo, InputBankCarMoreInfoActivity.class), "张三");
			VerificationCodeActivity verify = next(info, VerificationCodeActivity.class);
			// Marked paid before the code is submitted, so the first paid answer reaches the app
			// as code 0 with the server's sign.
			cashier.server.markPaid("order-1");
			((EditText) view(verify, "edit_verification_code")).setText(oneClick.lastSmsCode());
			view(verify, "nextStepButton").performClick();
			await(() -> !cashier.results.isEmpty());
			assertEquals("[0:" + cashier.server.sign("order-1") + "]", cashier.results.toString());
			assertTrue(verify.isFinishing());
		} finally {
			cashier.close();
		}
	}

	@Test
	public void cardBoundOnTheHostShowsInTheMiniHubAndPaysOnItsCardInfoPage() throws Exception {
		// These settings run before the cashier opens, so the binding and oneClickUrl are ready
		// when the hub loads; payView 2 makes the hub the MiniPayHubActivity cast below.
		CashierSession cashier = new CashierSession(settings -> {
			settings.payView = 2;
			OneClickServerStub.on(settings).addCard(CARD, "借记卡", "张三", "11010519491231002X", "13800001111")
					.bind("B1", CARD);
			Config.oneClickUrl = settings.url() + "/";
		}, OneClickServerStub.PAY_TYPE);
		try {
			MiniPayHubActivity mini = (MiniPayHubActivity) cashier.hub;
			// The bank name has a leading space, and "(3445)" is the last four digits of CARD.
			assertEquals(" 借记卡", ((TextView) view(mini, "tv_bank_name")).getText().toString());
			assertEquals("(3445)", ((TextView) view(mini, "tv_bank_num")).getText().toString());
			view(mini, "button_submit").performClick(); // 确认支付: the bound card's page, no card number asked
			next(mini, InputBankCarMoreInfoActivity.class);
			// The order the submit placed carries the binding as its PayInfo.
			assertEquals("{\"bindid\":\"B1\"}", cashier.server.order("order-1").getString("PayInfo"));
		} finally {
			cashier.close();
		}
	}

	@Test
	public void errorAnswerOfTheHostIsShownAndTheUserStays() throws Exception {
		// A holder name unlike the registered one makes the host answer an error, which is shown
		// in an alert; the screen stays open and nothing is reported.
		InputBankCarMoreInfoActivity info = submitCardInfo("李四");
		await(OnekeyPayHandlerTest::alertShown);
		assertEquals("持卡人信息与银行预留信息不符", dialogMessage());
		assertFalse(info.isFinishing());
		assertTrue(reports.isEmpty());
	}

	@Test
	public void invalidBoundCardFailsTheOrderWithItsPayInfo() throws Exception {
		// B9 is not bound on the host, so the order fails with 6420 and carries its PayInfo as
		// data.
		startPay("B9");
		await(() -> !reports.isEmpty());
		assertEquals("[orderFail 6420 {\"bindid\":\"B9\"}]", reports.toString());
	}
}
