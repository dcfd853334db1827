/*
 * Tests SDKMain, reached through FenteNix.mSDKMain after a real init and startPay against
 * PayServerStub. setUp answers /c/beg with CASHIER plus the current user, and answers /c/qr by the
 * order id's prefix: fail always gets 6999, wait always gets 6900, and any other id gets 6900 on
 * its first query and success after that. It then swaps SDKMain's handler for one that copies each
 * message into messages, so tests read what SDKMain posts. await runs the main looper for up to
 * 500 rounds of 10 ms, and serverReads decrypts a password field with the AES key the stub
 * recorded for the request.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.AppContext;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.net.ResponseCallback;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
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

/**
 * The app's FenteNix.init and startPay against the pay-server stand-in: the begin-session answer
 * fills the cashier, and SDKMain's queries and account settings go to the server and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKMainTest {
	/**
	 * Begin-session answer, written with single quotes that org.json accepts: balance 1200, two
	 * bound cards in one string split on & with comma-separated fields, three pay types of which 4
	 * has a minimum fee of 5000 against a price of 1000, a no-password list of 100 to 300, PayView
	 * 2 and ReqPayPwd 1.
	 */
	private static final String CASHIER = "{'AccountInfo':{'LoginName':'u1','AccountType':'R','ResrcList':["
			+ "{'ResrcType':10,'ResrcInfo':'1200'},{'ResrcType':20,'ResrcInfo':'b1,ICBC,DC,6222001234&b2,CMB,CC,4321,1'}]},"
			+ "'OrderInfo':{'TransID':'T-1','Feeinfo':{'FeeID':'F-1','Price':1000},'PaytypeList':["
			+ "{'PayType':5,'Discount':100,'Minpayfee':1},{'PayType':401,'Discount':100,'Minpayfee':1},"
			+ "{'PayType':4,'Discount':100,'Minpayfee':5000}]},"
			+ "'ParamList':[{'ParamName':'send_times','ParamValue':'0'},{'ParamName':'nopwdlist','ParamValue':'100-300'}],"
			+ "'View':{'PayView':2,'ReqPayPwd':1,'PayTypeShowe':{'401':'alipay'}},'AD':{'ADUri':'http://127.0.0.1/ad.png'}}";
	private Application app;
	private Activity activity;
	private PayServerStub server;
	/**
	 * Not final, because the saved-accounts test swaps in a second user before the next session
	 * begins.
	 */
	private JSONObject user = new JSONObject().put("LoginName", "u1").put("Token", "tok-1").put("Voucher", "dc-1");
	private final List<Integer> appResults = new ArrayList<Integer>();
	/**
	 * Copies of what SDKMain posts to the handler set in setUp, in arrival order.
	 */
	private final List<Message> messages = new ArrayList<Message>();

	/**
	 * The constructor declares Exception because building user calls JSONObject.put, which throws
	 * the checked JSONException.
	 */
	public SDKMainTest() throws Exception {
	}

	/** Holds what a request's listener is handed. */
	static final class Answer implements ResponseCallback {
		JSONObject json;

		public void onPreExecute() {
		}

		public void onPostExeute(JSONObject result) {
			json = result;
		}

		public void onError(JSONObject error) {
			json = error;
		}

		public void dismissPD() {
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = PayServerStub.start();
		server.installKey(app);
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
		try (ServerSocket closed = new ServerSocket(0)) {
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		FenteNix.mPayResultCallback = null;
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
		// The handler reads the user field at each call, so a changed user shows up in the next
		// begin-session answer.
		server.on("/c/beg", call -> PayServerStub.ok(new JSONObject(CASHIER).put("User", user)));
		server.on("/c/qr", call -> {
			String order = call.body().getString("OrderID");
			if (order.startsWith("fail")) {
				return PayServerStub.error(6999, "支付失败");
			}
			if (order.startsWith("wait") || !server.isPaid(order)) {
				// Marking the order paid here means an id without a prefix needs exactly two
				// queries, while a wait id never succeeds.
				server.markPaid(order); // the first query finds it unpaid; then the test pays it
				return PayServerStub.error(6900, "支付订单正在处理");
			}
			return PayServerStub.ok(new JSONObject("{'AppRespSign':'sign-1','NotifyUrl':[{'NotifyUrl':'http://127.0.0.1/n'}]}"));
		});
		// init and startPay run in setUp, so every test starts with a session already begun and u1
		// as the current account.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FenteNix.init(activity, FenteNix.PORTRAIT, "app-1");
		startPay();
		// Set after startPay so SDKMain exists; each message is copied with Message.obtain because
		// the looper recycles the original once it is handled.
		FenteNix.mSDKMain.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void startPay() throws Exception {
		// Counting first makes the wait require a new begin-session call, not one from an earlier
		// session.
		int begun = server.calls().size();
		FenteNix.startPay(activity, "cp-1", (code, sign, info) -> appResults.add(code));
		// done when the answer's user is the current account
		await(() -> server.calls().size() > begun && AccountCacheHelper.getInstance().getCurAccount() != null
				&& user.optString("LoginName").equals(AccountCacheHelper.getInstance().getCurAccount().getLoginName()));
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Stops early once done holds; after 500 rounds the assertion below fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private PayServerStub.Call lastCall() {
		return server.calls().get(server.calls().size() - 1);
	}

	/** The password as the server reads it, under the AES key of the request. */
	private static String serverReads(PayServerStub.Call call, String key) throws Exception {
		// Decryption works only if the client used AES in ECB mode with PKCS5 padding and sent the
		// field as base64.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(call.aesKey, "AES"));
		return new String(aes.doFinal(Base64.getDecoder().decode(call.body().getString(key))), StandardCharsets.UTF_8);
	}

	@Test
	public void beginSessionAnswerFillsCashierSettingsViewAndAccount() throws Exception {
		assertEquals("cp-1", server.calls().get(0).body().getString("CPOrder"));
		Cashier cashier = Cashier.instance();
		assertEquals(1200, cashier.getBalance());
		List<Integer> types = new ArrayList<Integer>();
		for (Object type : cashier.getmFilterPaytypeSchema()) {
			types.add(((Paytype_Schema) type).PayType);
		}
		// Type 4 is filtered out by its minimum fee, and the order of the rest follows the list in
		// CASHIER.
		assertEquals(Arrays.asList(5, 401), types); // 4 needs at least 50 yuan
		// The card string is split on &, so index 0 is the first card with last number 1234 and
		// index 1 is the second, whose last field 1 is its entrust flag.
		assertEquals("1234", cashier.getCurCardBind(0).lastno);
		assertEquals(1, cashier.getCurCardBind(1).ifentrustpay);
		assertEquals("R", FenteNix.mSDKMain.getUserStatus());
		assertEquals(Arrays.asList(100, 300), PayConfigHelper.getInstance().getNoPwdList());
		assertEquals(2, ViewInfoCache.getInstance().getPayHubLeadFlag());
		assertTrue(ViewInfoCache.getInstance().isNeedPayPwd());
		assertEquals("alipay", ViewInfoCache.getInstance().getAllShows().get("401"));
		assertEquals("http://127.0.0.1/ad.png", ADCache.getInstance().getADUri());
		assertEquals("dc-1", AccountCacheHelper.getInstance().getCurAccount().getVoucher());
		assertEquals("tok-1", AppContext.getInstance().getToken());
		assertTrue(appResults.isEmpty());
	}

	@Test
	public void savedAccountsAreReloadedNewestFirstForTheNextSession() throws Exception {
		// The first session logs in with type 100; later sessions send a saved account with type 2
		// and its voucher as PassWord.
		assertEquals(100, server.calls().get(0).request.getJSONObject("Auth").getInt("LoginType"));
		user = new JSONObject().put("LoginName", "u2").put("Voucher", "dc-2");
		// In the first pass the only saved account is u1, and its answer makes u2 current; in the
		// second pass u2 is the newest login and is the one sent.
		for (String expected : new String[] { "u1", "u2" }) {
			Thread.sleep(5); // the accounts' login times differ
			FenteNix.mPayResultCallback = null; // the pay before has ended
			AccountCacheHelper.getInstance().destroy(); // as the cashier does when it closes
			startPay();
			JSONObject auth = lastCall().request.getJSONObject("Auth");
			assertEquals(2, auth.getInt("LoginType"));
			assertEquals(expected, auth.getString("LoginName"));
			assertEquals("dc-" + expected.substring(1), auth.getString("PassWord"));
		}
		AccountCacheHelper.getInstance().destroy();
		// The list still holds both accounts after the cache is cleared, so they are kept beyond
		// it.
		assertEquals(2, AccountCacheHelper.getInstance().getAcccountList(app).size());
	}

	@Test
	public void queryPollsUntilPaidOrFailed() throws Exception {
		FenteNix.mSDKMain.bulidPayInfo(Cashier.instance().getPayType(401));
		// paid-1 has no prefix, so the handler answers 6900 first and success second; query must
		// poll by itself, and the success message carries the notify URL in its data.
		FenteNix.mSDKMain.query(false, "paid-1", 401);
		await(() -> !messages.isEmpty());
		assertEquals(3, server.calls().size()); // begin session, unpaid, paid
		assertEquals(10094, messages.get(0).what);
		assertEquals("http://127.0.0.1/n", messages.get(0).getData().getString("url"));
		// The query's success answer also stores AppRespSign on SDKMain.
		assertEquals("sign-1", FenteNix.mSDKMain.getAppRespSign());

		// A fail id ends on the first query with 6999, and the code and text arrive in arg1 and
		// obj.
		FenteNix.mSDKMain.query(false, "fail-1", 401);
		await(() -> messages.size() == 2);
		assertEquals(10095, messages.get(1).what);
		assertEquals(6999, messages.get(1).arg1);
		assertEquals("支付失败", messages.get(1).obj);
	}

	@Test
	public void unpaidAfterTheRetriesAsksAndReportsTheTimeOut() throws Exception {
		final List<Integer> timedOut = new ArrayList<Integer>();
		// wait-1 is never paid, so after the retries the time-out dialog shows and its negative
		// button fires onQueryPayResultTimeOut with the pay type.
		FenteNix.mSDKMain.query(false, "wait-1", 401, new QueryPayResultCallback() {
			public void onQueryPayResultSuccess(QueryRsp rsp) {
			}

			public void onQueryPayResultFail(int errCode, String errMsg, Object... data) {
			}

			public void onQueryPayResultTimeOut(int payType) {
				timedOut.add(payType);
			}
		});
		await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		assertEquals(1 + 4, server.calls().size()); // the query and 3 retries
		ShadowDialog.getLatestDialog().findViewById(com.fentenix.R.id.b_negative_button).performClick();
		assertEquals(Arrays.asList(401), timedOut);
		// The negative button also closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void accountSettingsGoToTheServerAndTheirAnswersAreHandedOn() throws Exception {
		// The answer echoes the NoPwdLimit the request sent and changes the account type to T,
		// which SDKMain must take over.
		server.on("/c/seta", call -> PayServerStub.ok(new JSONObject().put("AccountInfo", new JSONObject(
				"{'LoginName':'u1','AccountType':'T','ResrcList':[]}").put("NoPwdLimit", call.body().optInt("NoPwdLimit")))));
		// Only a PayPwd that decrypts to 123456 passes; any other gets 6411.
		server.on("/c/ckppwd", call -> "123456".equals(serverReads(call, "PayPwd"))
				? PayServerStub.ok(new JSONObject()) : PayServerStub.error(6411, "支付密码验证失败"));

		Answer limit = new Answer();
		// The new limit and the password go in one request, and the password must arrive encrypted
		// under that request's key.
		FenteNix.mSDKMain.setNoPwdLimit(300, "123456", limit);
		await(() -> limit.json != null);
		assertEquals(300, lastCall().body().getInt("NoPwdLimit"));
		assertEquals("123456", serverReads(lastCall(), "PayPwd"));
		assertEquals(0, limit.json.getInt("RetCode"));
		assertEquals(300, FenteNix.mSDKMain.getNoPwdLimit());
		assertEquals("T", FenteNix.mSDKMain.getUserStatus());

		Answer password = new Answer();
		// setNewPassword sends the token and the new password but no NoPwdLimit.
		FenteNix.mSDKMain.setNewPassword("654321", password);
		await(() -> password.json != null);
		assertEquals("654321", serverReads(lastCall(), "PayPwd"));
		assertEquals("tok-1", lastCall().request.getString("TokenID"));
		assertFalse(lastCall().body().has("NoPwdLimit"));

		Answer check = new Answer();
		// paypwdCheck takes a password already encoded with AesKeyCryptor; 000000 fails the stub's
		// check, so the listener gets RetCode 6411 and no Body.
		FenteNix.mSDKMain.paypwdCheck(AesKeyCryptor.encodePwd("000000"), check);
		await(() -> check.json != null);
		assertEquals(6411, check.json.getInt("RetCode"));
		assertNull(check.json.optJSONObject("Body"));
	}
}
