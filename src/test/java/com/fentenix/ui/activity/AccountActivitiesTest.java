/*
 * Robolectric tests of the account screens (set and change the pay password, the no-password
 * limit, the service centre) against PayServerStub. setUp points Config and the tracer at local
 * ports and clears static state left by earlier tests. It programs /c/ckppwd and /c/seta to model
 * the server's account in payPwd and limit, then runs init and startPay and waits until the
 * account is cached. Each test opens a screen straight from an Intent, types digits, and checks
 * dialogs, toasts, the decrypted fields of server calls and those two fields.
 */
package com.fentenix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.R;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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
import org.robolectric.shadows.ShadowWebView;

/** The cashier's account menu screens against the pay-server stand-in, whose account is kept here. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {
	/**
	 * Single quotes are accepted by org.json; the account starts as type R, and /c/seta answers
	 * with type T.
	 */
	private static final String ACCOUNT = "{'LoginName':'u1','AccountType':'R','ResrcList':[]}";
	private PayServerStub server;
	/**
	 * A null payPwd means no password is set. Because equals(null) is false, /c/ckppwd then
	 * refuses every password.
	 */
	private String payPwd; // the server's account: its pay password and no-password limit
	private int limit;

	@Before
	public void setUp() throws Exception {
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		Config.apiUrl = server.url();
		// No probe URLs, so only Config.apiUrl is used.
		Config.probeUrls = new String[0];
		try (ServerSocket closed = new ServerSocket(0)) {
			// The same closed-port setup as in the statistics test, so trace uploads fail locally.
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// These statics outlive a test under Robolectric and would otherwise carry the earlier
		// test's cashier and account into this one.
		FenteNix.mPayResultCallback = null; // the pay of the test before has ended
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
		server.loginName = "u1";
		// The limit choices the screen offers; in the list, position 1 is 300.
		server.params.put("nopwdlist", "100-300");
		server.helpUrl = "http://127.0.0.1/faq";
		server.serviceTel = "400-000-0000";
		// Compares the decrypted PayPwd with the stored password and answers 6411 on a mismatch,
		// which the check screen shows as the tip.
		server.on("/c/ckppwd", call -> serverReads(call, "PayPwd").equals(payPwd) ? PayServerStub.ok(new JSONObject())
				: PayServerStub.error(6411, "支付密码验证失败"));
		// Three cases. A NoPwdLimit body needs the current password and stores the limit. A set
		// without OldPayPwd is refused when a password exists (payPwd 999999 gives 3100 已设置支付密码).
		// A wrong OldPayPwd is refused. Anything else stores the new password.
		server.on("/c/seta", call -> {
			String pwd = serverReads(call, "PayPwd");
			if (call.body().has("NoPwdLimit")) {
				if (!pwd.equals(payPwd)) {
					return PayServerStub.error(6411, "支付密码验证失败");
				}
				limit = call.body().getInt("NoPwdLimit");
			} else if (payPwd != null && !call.body().has("OldPayPwd")) {
				return PayServerStub.error(3100, "已设置支付密码");
			} else if (payPwd != null && !payPwd.equals(serverReads(call, "OldPayPwd"))) {
				return PayServerStub.error(3100, "旧密码错误");
			} else {
				payPwd = pwd;
			}
			// Every success returns type T and the current limit, which the tests read back
			// through FenteNix.mSDKMain.
			return PayServerStub.ok(new JSONObject().put("AccountInfo",
					new JSONObject(ACCOUNT).put("AccountType", "T").put("NoPwdLimit", limit)));
		});
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FenteNix.init(host, FenteNix.PORTRAIT, "app-1");
		FenteNix.startPay(host, "cp-1", (code, sign, info) -> {
		});
		// setUp returns only after the begin session has filled the account cache the screens
		// read.
		await(() -> AccountCacheHelper.getInstance().getCurAccount() != null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Polls up to 500 times with 10 ms sleeps (about 5 seconds), idling the main looper so
		// that posted callbacks run. The final assert fails the test if the condition never holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String serverReads(PayServerStub.Call call, String key) throws Exception {
		// The client sends these fields AES/ECB encrypted with the call's aesKey and Base64
		// encoded; this reverses both to get the text the app typed.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(call.aesKey, "AES"));
		return new String(aes.doFinal(Base64.getDecoder().decode(call.body().getString(key))), StandardCharsets.UTF_8);
	}

	private PayServerStub.Call lastCall() {
		return server.calls().get(server.calls().size() - 1);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, String digits) {
		((TextView) screen.findViewById(R.id.passwordEditText)).setText(digits);
		// Idling lets whatever the screen posts in response to the text run before the next step.
		ShadowLooper.idleMainLooper();
	}

	private static void submit(Activity screen) {
		screen.findViewById(R.id.btn_submit).performClick();
	}

	/** The tip of the latest CommonDialog, once one shows. */
	private static String tip() throws Exception {
		// Waits, because the dialog appears only after the server's answer has been handled.
		await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString();
	}

	/** Checks the password on the check screen (a wrong one first) and returns the screen it opens. */
	private Intent checked(String mode) throws Exception {
		AccountCheckPasswordActivity check = open(AccountCheckPasswordActivity.class,
				new Intent().putExtra("MODIFY_KEY", mode));
		// A wrong password first, so the 6411 refusal and its tip are checked before the right one
		// is typed.
		type(check, "000000");
		assertEquals("支付密码验证失败", tip());
		type(check, payPwd);
		await(check::isFinishing);
		// The check screen finishes and starts the next screen; that Intent is returned so the
		// test opens it with its extras.
		return shadowOf(check).getNextStartedActivity();
	}

	@Test
	public void setPasswordTypedTwiceAMismatchIsRefused() throws Exception {
		AccountModifyPasswordActivity screen = open(AccountModifyPasswordActivity.class,
				new Intent().putExtra("MODIFY_KEY", "SET_PASSWORD"));
		type(screen, "123456");
		type(screen, "123450");
		assertEquals("两次密码输入不一致，请重新输入", tip());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_submit).getVisibility());
		// After the mismatch no /c/seta call was sent, so only the begin-session call is recorded.
		assertEquals(1, server.calls().size()); // the begin session only
		type(screen, "123456");
		type(screen, "123456");
		submit(screen);
		await(screen::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", payPwd);
		// The /c/seta reply's type T is stored as the user status.
		assertEquals("T", FenteNix.mSDKMain.getUserStatus());
	}

	@Test
	public void passwordSetAfterPaymentShowsTheServersRefusal() throws Exception {
		// An existing password makes a plain set, with no OldPayPwd, get refused with 3100.
		payPwd = "999999";
		AccountSmallAmountPasswordActivity screen = open(AccountSmallAmountPasswordActivity.class,
				new Intent().putExtra("leadRegFlag", 3));
		type(screen, "123456");
		type(screen, "123456");
		submit(screen);
		assertEquals("已设置支付密码", tip());
		assertFalse(screen.isFinishing());
		// Clearing the server's password lets the same screen resubmit and succeed without being
		// reopened.
		payPwd = null;
		submit(screen);
		await(screen::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", payPwd);
	}

	@Test
	public void changePasswordSendsTheNewAndTheOldOne() throws Exception {
		payPwd = "111111";
		Intent next = checked("MODIFY_PASSWORD");
		assertEquals(AccountModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
		AccountModifyPasswordActivity screen = open(AccountModifyPasswordActivity.class, next);
		type(screen, "222222");
		type(screen, "222222");
		submit(screen);
		await(screen::isFinishing);
		// Both the new and the old password travel encrypted in the same /c/seta call.
		assertEquals("222222", serverReads(lastCall(), "PayPwd"));
		assertEquals("111111", serverReads(lastCall(), "OldPayPwd"));
		assertEquals("222222", payPwd);
	}

	@Test
	public void noPasswordLimitIsChosenAfterThePasswordCheck() throws Exception {
		payPwd = "111111";
		Intent next = checked("MODIFY_VALUES");
		assertEquals(AccountSmallAmountValueActivty.class.getName(), next.getComponent().getClassName());
		AccountSmallAmountValueActivty screen = open(AccountSmallAmountValueActivty.class, next);
		// The limit starts at 0, so the switch starts off.
		screen.findViewById(R.id.btn_account_amount_set).performClick(); // off (limit 0) to on
		ListView amounts = (ListView) ((ViewGroup) screen.findViewById(R.id.ll_listview)).getChildAt(0);
		// Position 1 of the 100-300 choices selects 300.
		amounts.performItemClick(null, 1, 1);
		submit(screen);
		await(screen::isFinishing);
		// NoPwdLimit itself is sent in clear, which is why it is read with getInt instead of
		// serverReads.
		assertEquals(300, lastCall().body().getInt("NoPwdLimit"));
		assertEquals(300, FenteNix.mSDKMain.getNoPwdLimit());
		assertEquals("T", FenteNix.mSDKMain.getUserStatus());

		screen = open(AccountSmallAmountValueActivty.class, next); // the saved limit is preselected
		// 300 is shown as 小于3元, so the limit is counted in hundredths of a yuan.
		assertTrue(((TextView) screen.findViewById(R.id.tv_amount_tips)).getText().toString().contains("小于3元"));
		screen.findViewById(R.id.btn_account_amount_set).performClick(); // on to off
		submit(screen);
		await(screen::isFinishing);
		// Turning the switch off sends a limit of 0, which is also saved in PayConfigHelper as
		// "0".
		assertEquals(0, limit);
		assertEquals("0", PayConfigHelper.getInstance().get("no_pwd"));
	}

	@Test
	public void serviceCentreShowsTheHelpPageDialsItsNumbersAndOpensItsLinks() throws Exception {
		ServiceCenterActivity centre = open(ServiceCenterActivity.class, new Intent());
		WebView web = centre.findViewById(R.id.aipay_service_view);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://127.0.0.1/faq", page.getLastLoadedUrl());
		// A tel: link is intercepted and starts a dial Intent instead of loading the page.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:" + PayConfigHelper.getInstance().getServiceTel()));
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		// An http link is loaded into the same WebView.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/faq/pay");
		assertEquals("http://127.0.0.1/faq/pay", page.getLastLoadedUrl());
	}
}
