/*
 * Drives the one-click bank card screens end to end against PayServerStub, which holds a one-click
 * card table. Each test places an order through the shared handler test and reaches each screen
 * with next() from the one before it. It types into real views, clicks real buttons, then checks
 * both what the screen shows and what the server recorded, read back through lastElements. Network
 * answers arrive off the main thread, so every wait goes through await, which sleeps and idles the
 * paused main looper until its condition holds.
 */
package com.fentenix.fastpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fentenix.pay.channel.CashierSession.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.AppContext;
import com.fentenix.fastpay.ui.wheelview.WheelView;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandlerTest;
import com.fentenix.stub.OneClickServerStub;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
 * The bank card screens' own jobs: the card number typed and grouped, the card details the page
 * asks for (expiry on the wheels), the SMS code with its resend countdown, the result, and the
 * agreement and bank list pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
	/**
	 * The one card number the one-click stub knows, bound under the id C1; other 16-digit numbers
	 * are refused as unsupported.
	 */
	private static final String CREDIT = "6225880112233445";
	private PayServerStub server;
	private OneClickServerStub oneClick;
	private Activity hub;
	/**
	 * Each outcome the handler reports, as text such as paySuccess with the order id or cancel
	 * with its code; tests compare the list's toString.
	 */
	private final List<String> reports = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// AppContext is set up before the stub installs its key into the application and before
		// any request is built.
		AppContext.getInstance().init(RuntimeEnvironment.getApplication());
		AppContext.getInstance().appId = "app-1";
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		oneClick = OneClickServerStub.on(server).addCard(CREDIT, "信用卡", "王五", "110105194912310021", "13900002222")
				.bind("C1", CREDIT);
		// These static settings outlive each test and are written again in every setUp, which
		// undoes the last test's change to the one-click URL.
		Config.apiUrl = server.url();
		Config.oneClickUrl = server.url() + "/";
		Config.probeUrls = new String[0];
		// The agreement and bank list pages load from these URLs, which tests compare with the URL
		// the web view last loaded.
		ClientCfg_Schema cfg = new ClientCfg_Schema();
		cfg.agreenUrl = server.url() + "/agreement.html";
		cfg.bankListUrl = server.url() + "/banks.html";
		PayConfigHelper.getInstance().updateClientCfg(cfg);
		hub = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Places a one-click order (bound card bindid, or a new card with "") through the FASTPAY handler. */
	private void startPay(String bindid) throws Exception {
		OnekeyPayHandlerTest.startPay(hub, bindid, reports);
	}

	/**
	 * Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
	 * callbacks posted from network threads run; the final check fails with "timed out" if the
	 * condition still does not hold.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static <T extends View> T view(Activity screen, String id) {
		return screen.findViewById(ResourceUtils.getId(screen, id));
	}

	/**
	 * Depth-first search for the first EditText whose hint equals the given text, or null if none
	 * matches; a missing hint becomes the string "null", so it only matches that exact text.
	 */
	private static EditText field(View root, String hint) {
		if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
			return (EditText) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			EditText found = field(((ViewGroup) root).getChildAt(i), hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Appends one character at a time so the field's text watcher runs on every keystroke, as with
	 * real typing, unlike setText, which changes the text in one step.
	 */
	private static void type(EditText edit, String keys) {
		for (char c : keys.toCharArray()) {
			edit.append(String.valueOf(c));
		}
	}

	/**
	 * Waits until the latest dialog is a showing CommonDialog, so the expiry wheel dialog or a
	 * closed alert does not count.
	 */
	private static Dialog shownAlert() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id))).getText().toString();
	}

	/** The sent elements of the last 801 call, as name=value. */
	private String lastElements() throws Exception {
		// Reads only the last recorded call, so it must run right after the step that sent the
		// data; pairs are joined by single spaces in the order sent.
		JSONObject request = server.calls().get(server.calls().size() - 1).request;
		JSONArray list = request.getJSONObject("Body").getJSONArray("ElementList");
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			all.append(list.getJSONObject(i).getString("Name")).append('=')
					.append(list.getJSONObject(i).getString("Value")).append(' ');
		}
		return all.toString().trim();
	}

	@Test
	public void cardNumberIsGroupedAsTypedAndOnlyAKnownCardGoesOn() throws Exception {
		startPay("");
		InputBankCarNoActivity cardNo = next(hub, InputBankCarNoActivity.class);
		EditText number = view(cardNo, "cardNumberEditText");
		Button nextStep = view(cardNo, "nextStepButton");
		// Thirteen digits come out in groups of four, 6225 8801 1223 3, and the button stays
		// disabled at this length.
		type(number, "6225880112233");
		assertEquals("6225 8801 1223 3", number.getText().toString());
		assertFalse(nextStep.isEnabled());
		// At sixteen digits a space also follows the last group and the button turns on; this
		// number differs from CREDIT in its last digit, so the stub does not know it.
		type(number, "446");
		assertEquals("6225 8801 1223 3446 ", number.getText().toString());
		assertTrue(nextStep.isEnabled());
		nextStep.performClick();
		Dialog refused = shownAlert();
		assertEquals("暂不支持该银行卡,请查看支持的银行卡列表", text(refused, "tv_message"));
		assertFalse(cardNo.isFinishing());
		// The refusal alert's neutral button opens the supported bank list page from bankListUrl
		// while the card screen stays open.
		refused.findViewById(ResourceUtils.getId(cardNo, "b_neutral_button")).performClick();
		CommonWebActivity banks = next(cardNo, CommonWebActivity.class);
		assertEquals("支持的银行", ((TextView) view(banks, "tv_left_title_master")).getText().toString());
		assertEquals(server.url() + "/banks.html", shadowOf((android.webkit.WebView) view(banks, "common_web")).getLastLoadedUrl());

		view(cardNo, "clear").performClick();
		number.setText(CREDIT);
		assertEquals("6225 8801 1223 3445 ", number.getText().toString());
		nextStep.performClick();
		InputBankCarMoreInfoActivity info = next(cardNo, InputBankCarMoreInfoActivity.class);
		// Only the card number is sent at this step.
		assertEquals("CardNum=" + CREDIT, lastElements());
		ViewGroup shown = view(info, "show_layout");
		assertEquals("银行卡号", ((TextView) shown.getChildAt(0).findViewById(ResourceUtils.getId(info, "tv_show_info_title"))).getText().toString());
		// The known card is shown masked: first four and last four digits, with the middle eight
		// as stars.
		assertEquals("6225 **** **** 3445", ((TextView) shown.getChildAt(0).findViewById(ResourceUtils.getId(info, "tv_show_info_value"))).getText().toString());
	}

	@Test
	public void cardDetailsThePageAsksForAreCheckedAndSent() throws Exception {
		startPay("C1");
		InputBankCarMoreInfoActivity info = next(hub, InputBankCarMoreInfoActivity.class);
		View root = info.getWindow().getDecorView();
		Button nextStep = view(info, "nextStepButton");
		field(root, "持卡人姓名").setText("王五");
		field(root, "持卡人身份证号").setText("110105194912310021");
		// A two-digit security code keeps the button off even with the other fields filled.
		field(root, "信用卡后面的三位数字").setText("12");
		field(root, "银行预留的手机号").setText("13900002222");
		assertFalse(nextStep.isEnabled());
		field(root, "信用卡后面的三位数字").setText("123");
		assertFalse("no expiry yet", nextStep.isEnabled());
		((View) field(root, "信用卡后面的三位数字").getParent()).findViewById(ResourceUtils.getId(info, "clear")).performClick();
		// The clear icon beside the security code field opens a help dialog with a tip text and
		// picture.
		Dialog help = shownAlert();
		assertEquals("安全码是印在信用卡背面签名栏末尾的三位数字。", text(help, "ahead_tv_tip"));
		assertEquals(ResourceUtils.getDrawable(info, "fentenix_oneclick_tip_cvn2"), shadowOf(
				((android.widget.ImageView) help.findViewById(ResourceUtils.getId(info, "image_tip"))).getDrawable()).getCreatedFromResId());
		help.dismiss();

		EditText expiry = field(root, "月份/年份");
		expiry.performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		assertTrue(wheels instanceof DateDialog && wheels.isShowing());
		((WheelView) wheels.findViewById(ResourceUtils.getId(info, "v_year"))).setCurrentItem(13);
		((WheelView) wheels.findViewById(ResourceUtils.getId(info, "v_month"))).setCurrentItem(6);
		// Year item 13 and month item 6 are submitted; the field shows month/year, while
		// TimeAvailable is sent below as two-digit year followed by two-digit month.
		wheels.findViewById(ResourceUtils.getId(info, "btn_submit")).performClick();
		assertFalse(wheels.isShowing());
		assertEquals("07/2027", expiry.getText().toString());
		assertTrue(nextStep.isEnabled());

		field(root, "持卡人身份证号").setText("1101051949123100");
		assertFalse(nextStep.isEnabled());
		// performClick runs the listener even on a disabled button, so this reaches the click
		// handler's own ID check and its toast.
		nextStep.performClick();
		assertEquals("身份证不合法", ShadowToast.getTextOfLatestToast());
		field(root, "持卡人身份证号").setText("110105194912310021");
		nextStep.performClick();
		next(info, VerificationCodeActivity.class);
		// The fields are sent in this order, not in the order they were filled in.
		assertEquals("CDTNum=110105194912310021 UserName=王五 CVN2=123 TimeAvailable=2707 PhoneNum=13900002222",
				lastElements());
	}

	@Test
	public void smsCodeResendCountsDownAndTheResultEndsTheScreens() throws Exception {
		// A two-second wait makes the resend countdown short enough to run out within await's
		// limit.
		oneClick.smsWaitSeconds = 2;
		startPay("C1");
		InputBankCarMoreInfoActivity info = next(hub, InputBankCarMoreInfoActivity.class);
		View root = info.getWindow().getDecorView();
		field(root, "持卡人姓名").setText("王五");
		field(root, "持卡人身份证号").setText("110105194912310021");
		field(root, "信用卡后面的三位数字").setText("123");
		field(root, "月份/年份").performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(info, "btn_submit")).performClick();
		field(root, "银行预留的手机号").setText("13900002222");
		view(info, "nextStepButton").performClick();
		VerificationCodeActivity verify = next(info, VerificationCodeActivity.class);
		assertEquals("验证码已发送至手机139****2222", ((TextView) view(verify, "tv_tips")).getText().toString());
		Button resend = view(verify, "btn_verification_code");
		// While counting down, the button label starts with 重新获取( and the button is disabled; when
		// it ends, the plain label returns and the button is enabled.
		await(() -> resend.getText().toString().startsWith("重新获取("));
		assertFalse(resend.isEnabled());
		await(() -> resend.isEnabled());
		assertEquals("重新获取", resend.getText().toString());
		// The first code is kept to show that resending issues a different one, which the page
		// then rejects.
		String first = oneClick.lastSmsCode();
		resend.performClick();
		await(() -> "短信验证码已经下发".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(resend.isEnabled());
		assertFalse(first.equals(oneClick.lastSmsCode()));

		EditText code = view(verify, "edit_verification_code");
		code.setText(first);
		view(verify, "nextStepButton").performClick();
		// The stale code draws an alert; its neutral button only closes it, and the screen stays
		// for another try.
		Dialog wrong = shownAlert();
		assertEquals("短信验证码错误,请重新输入", text(wrong, "tv_message"));
		wrong.findViewById(ResourceUtils.getId(verify, "b_neutral_button")).performClick();
		assertFalse(verify.isFinishing());

		// The order is marked paid before the right code is sent, so the flow reports a success
		// for this order.
		server.markPaid("order-1");
		code.setText(oneClick.lastSmsCode());
		view(verify, "nextStepButton").performClick();
		await(() -> !reports.isEmpty());
		assertEquals("[paySuccess order-1]", reports.toString());
		// Success finishes both the code screen and the details screen behind it.
		assertTrue(verify.isFinishing() && info.isFinishing());
	}

	@Test
	public void agreementLinkOpensTheAgreementPage() throws Exception {
		startPay("C1");
		InputBankCarMoreInfoActivity info = next(hub, InputBankCarMoreInfoActivity.class);
		TextView agreement = view(info, "tv_User_agreement");
		ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
		links[0].onClick(agreement);
		CommonWebActivity page = next(info, CommonWebActivity.class);
		assertEquals("用户协议", ((TextView) view(page, "tv_left_title_master")).getText().toString());
		assertEquals(server.url() + "/agreement.html",
				shadowOf((android.webkit.WebView) view(page, "common_web")).getLastLoadedUrl());
	}

	@Test
	public void cardNumberThatCannotBeSentEndsTheFlowAsACancelNotAPayment() throws Exception {
		startPay("");
		InputBankCarNoActivity cardNo = next(hub, InputBankCarNoActivity.class);
		// Port 1 on the local host is set after the card screen opens, so the card number request
		// is the one that fails to connect.
		Config.oneClickUrl = "http://127.0.0.1:1/";
		((EditText) view(cardNo, "cardNumberEditText")).setText(CREDIT);
		view(cardNo, "nextStepButton").performClick();
		shownAlert().findViewById(ResourceUtils.getId(cardNo, "b_neutral_button")).performClick();
		// The failure alert's button ends the flow with a cancel report carrying -101, and no
		// payment is reported.
		assertEquals("[cancel -101]", reports.toString());
	}
}
