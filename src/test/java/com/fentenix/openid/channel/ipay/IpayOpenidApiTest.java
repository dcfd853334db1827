/*
 * Exercises the account screens through the SDK's register, login and voucher-clearing calls
 * against PayServerStub, with PayServerAccounts holding users u1 and u9. setUp clears the static
 * singletons and starts a payment whose /c/beg answer logs in u1 with voucher dc-1. It then waits
 * until that voucher is cached, so each test begins from one saved account. Results of the account
 * flows reach a Handler installed on the SDK main object, which records message codes into
 * messages. The tests wait on those codes and check the last server path, the cached vouchers and
 * the current user.
 */
package com.fentenix.openid.channel.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fentenix.pay.channel.CashierSession.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentenix.AppContext;
import com.fentenix.R;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.openid.channel.ipay.ui.LoginActivity;
import com.fentenix.openid.channel.ipay.ui.RegSetPwdActivity;
import com.fentenix.openid.channel.ipay.ui.RegistActivity;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerAccounts;
import com.fentenix.stub.PayServerStub;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * SDKMain.userRegister / userAuth / clearUserDC through the account screens against the pay-server
 * stand-in, in a cashier begun for the saved account u1.
 */
@RunWith(RobolectricTestRunner.class)
public class IpayOpenidApiTest {
	private Activity activity;
	private PayServerStub server;
	private PayServerAccounts accounts;
	/**
	 * The what of every message the SDK main object sends, in the order received.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		// u9 has no voucher, so it can only log in by name and password.
		accounts = PayServerAccounts.install(server).addUser("u1", "pw1", "dc-1").addUser("u9", "pw9", null);
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
		// The port is bound and then released at once, leaving nothing listening there, so trace
		// uploads fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// These are static and would otherwise carry accounts and cashier data over from an
		// earlier test.
		FenteNix.mPayResultCallback = null;
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
		server.on("/c/beg", call -> PayServerStub.ok(new JSONObject(
				"{'AccountInfo':{'LoginName':'u1','AccountType':'R','ResrcList':[]},'OrderInfo':{'TransID':'T-1',"
				+ "'Feeinfo':{'Price':100},'PaytypeList':[{'PayType':401,'Discount':100,'Minpayfee':1}]},"
				+ "'User':{'LoginName':'u1','Token':'tok-1','Voucher':'dc-1'}}")));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FenteNix.init(activity, FenteNix.PORTRAIT, "app-1");
		FenteNix.startPay(activity, "cp-1", (code, sign, info) -> { });
		// The session answer stores u1's voucher asynchronously; waiting for it makes the saved
		// account list non-empty.
		await(() -> "dc-1".equals(AccountCacheHelper.getInstance().getUserDcByUserName(activity, "u1")));
		// Consuming the hub's start intent leaves only the account screens among the activities
		// the tests look for later.
		shadowOf(activity).getNextStartedActivity(); // the cashier hub the answer opens
		// Installed after the payment has started, so only messages from the account flows are
		// recorded.
		FenteNix.mSDKMain.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of 10 ms, idling the main looper each time so posted callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The input of the form's row i (0 name or phone, 1 password or SMS code). */
	private static EditText row(Activity form, int i) {
		// Each row reuses the id cardNumberEditText for its input.
		return ((ViewGroup) form.findViewById(R.id.ll_openid_rows)).getChildAt(i).findViewById(R.id.cardNumberEditText);
	}

	private String lastPath() {
		return server.calls().get(server.calls().size() - 1).path;
	}

	private static LoginEntity loginEntity() {
		LoginEntity entity = new LoginEntity(); // as the cashier's account menu asks
		entity.setRegType(3);
		entity.setIsAccountSw(true);
		entity.setLogin(true);
		entity.setPhoneOccupied(true);
		entity.setCanBack(true);
		return entity;
	}

	@Test
	public void registerWithPhoneSmsCodeAndPasswordTypedTwice() throws Exception {
		LoginEntity entity = new LoginEntity();
		entity.setRegType(1);
		entity.setPhoneOccupied(true);
		FenteNix.mSDKMain.userRegister(activity, entity);
		RegistActivity form = next(activity, RegistActivity.class);
		row(form, 0).setText("13800000001");
		((ViewGroup) form.findViewById(R.id.ll_openid_rows)).getChildAt(0).findViewById(R.id.button_verify_code).performClick();
		await(() -> accounts.codeSentTo("13800000001") != null);

		// Picks a six-digit code that differs from the one sent: 111111 when the sent code is
		// 000000, otherwise 000000.
		row(form, 1).setText("000000".equals(accounts.codeSentTo("13800000001")) ? "111111" : "000000");
		form.findViewById(R.id.btn_openid_submit).performClick();
		await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code shows a toast and opens no password screen.
		assertNull(shadowOf(form).getNextStartedActivity());

		row(form, 1).setText(accounts.codeSentTo("13800000001"));
		form.findViewById(R.id.btn_openid_submit).performClick();
		await(() -> shadowOf(form).peekNextStartedActivity() != null);
		// Peeked, not consumed, so the same intent can later be handed back to the form as the
		// password screen's result.
		Intent setPwdIntent = shadowOf(form).peekNextStartedActivity();
		RegSetPwdActivity setPwd = next(form, RegSetPwdActivity.class);
		int calls = server.calls().size();
		((EditText) setPwd.findViewById(R.id.et_openid_password)).setText("secret1");
		((EditText) setPwd.findViewById(R.id.et_openid_password_again)).setText("secret2");
		setPwd.findViewById(R.id.btn_openid_submit).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// Mismatched passwords are caught on the device: no request reaches the server.
		assertEquals(calls, server.calls().size());

		((EditText) setPwd.findViewById(R.id.et_openid_password_again)).setText("secret1");
		setPwd.findViewById(R.id.btn_openid_submit).performClick();
		// Registering sends /c/reg, returns RESULT_OK and makes the new phone number the current
		// user, with a fresh voucher and token.
		await(() -> messages.contains(10096));
		assertEquals("/c/reg", lastPath());
		assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
		assertEquals("13800000001", FenteNix.mSDKMain.getUserName());
		assertEquals("13800000001", AccountCacheHelper.getInstance().getCurAccount().getLoginName());
		assertFalse(AccountCacheHelper.getInstance().getCurAccount().getVoucher().isEmpty());
		assertNotEquals("tok-1", AppContext.getInstance().getToken()); // the new account's
		// Delivering RESULT_OK back to the registration form makes it finish too.
		shadowOf(form).receiveResult(setPwdIntent, Activity.RESULT_OK, null);
		assertTrue(form.isFinishing());
	}

	@Test
	public void logInWithTheSavedAccountThenSwitchToNameAndPassword() throws Exception {
		FenteNix.mSDKMain.userAuth(activity, loginEntity());
		LoginActivity form = next(activity, LoginActivity.class);
		ViewGroup saved = form.findViewById(R.id.ll_openid_saved_accounts);
		assertEquals(1, saved.getChildCount());
		// Tapping the saved account logs in through /c/rlogin with LoginType 2 and the cached
		// voucher as the password; the voucher that comes back replaces dc-1.
		saved.getChildAt(0).performClick();
		await(() -> messages.contains(10096));
		assertTrue(form.isFinishing());
		assertEquals("/c/rlogin", lastPath());
		JSONObject auth = server.calls().get(server.calls().size() - 1).request.getJSONObject("Auth");
		assertEquals(2, auth.getInt("LoginType"));
		assertEquals("dc-1", auth.getString("PassWord"));
		assertNotEquals("dc-1", AccountCacheHelper.getInstance().getUserDcByUserName(activity, "u1")); // a new one

		messages.clear();
		FenteNix.mSDKMain.userAuth(activity, loginEntity());
		form = next(activity, LoginActivity.class);
		row(form, 0).setText("u9");
		row(form, 1).setText("wrong");
		form.findViewById(R.id.btn_openid_submit).performClick();
		// A wrong password keeps the form open and shows a toast.
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		row(form, 1).setText("pw9");
		form.findViewById(R.id.btn_openid_submit).performClick();
		await(() -> messages.contains(10096));
		assertEquals("/c/login", lastPath());
		assertEquals("u9", FenteNix.mSDKMain.getUserName());
		// Logging in as u9 clears u1's cached voucher to the empty string and caches one for u9.
		assertEquals("", AccountCacheHelper.getInstance().getUserDcByUserName(activity, "u1"));
		assertTrue(AccountCacheHelper.getInstance().getUserDcByUserName(activity, "u9").startsWith("dc-"));
		// clearUserDC empties the current user's cached voucher.
		FenteNix.mSDKMain.clearUserDC(activity);
		assertEquals("", AccountCacheHelper.getInstance().getUserDcByUserName(activity, "u9"));
	}

	@Test
	public void leavingTheLoginFormReportsCancelAndKeepsTheSavedAccount() throws Exception {
		FenteNix.mSDKMain.userAuth(activity, loginEntity());
		// Backing out of the login form sends a different message code first, and u1's voucher
		// stays cached.
		next(activity, LoginActivity.class).onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(10098, (int) messages.get(0));
		assertEquals("dc-1", AccountCacheHelper.getInstance().getUserDcByUserName(activity, "u1"));
	}
}
