/*
 * Checks the app-facing entry points FenteNix.init and FenteNix.startPay against PayServerStub.
 * setUp clears the static state they keep, namely the app id, the result callback and the cashier,
 * view and account caches, because it outlives each test, and points trace uploads at a closed
 * port. The startPay helper records each callback as code and info joined by a comma, then runs
 * the main looper until no loading dialog is showing, failing after 1000 rounds of 10 ms.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app's two calls, FenteNix.init and startPay, against the pay-server stand-in's cashier. */
@RunWith(RobolectricTestRunner.class)
public class FenteNixTest {
	/**
	 * Each entry is a callback's code and info joined by a comma, so a whole answer is compared as
	 * one string.
	 */
	private final List<String> results = new ArrayList<String>();
	private PayServerStub server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = PayServerStub.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.installKey(activity);
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
		TraceSender.uploadUrl = closedUrl();
		FenteNix.mAppID = "";
		FenteNix.mPayResultCallback = null;
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Binds port 0 to get a free port and closes it at once, so the URL names a port with nothing
	 * listening.
	 */
	private static String closedUrl() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort();
		}
	}

	/** startPay, then waits until the answer is handled (the loading dialog is gone). */
	private void startPay(String order) throws Exception {
		FenteNix.startPay(activity, order, (code, sign, info) -> results.add(code + "," + info));
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			Dialog latest = ShadowDialog.getLatestDialog();
			// Done as soon as the latest dialog is not a loading dialog or is no longer showing,
			// so a dialog shown afterwards, such as the error dialog, also ends the wait.
			if (!(latest instanceof IPayLoadingDialog) || !latest.isShowing()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no answer");
	}

	@Test
	public void initWithoutAppIdOrWithABadScreenTypeToastsAndStops() throws Exception {
		// An empty app id and a screen type of 2 are each refused with a toast, which leaves
		// mAppID empty; startPay then refuses with its own toast and sends nothing.
		FenteNix.init(activity, FenteNix.PORTRAIT, "");
		assertEquals("please sure appId is not empty or param screenType is 0 or 1", ShadowToast.getTextOfLatestToast());
		FenteNix.init(activity, 2, "app-1");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("", FenteNix.mAppID);
		FenteNix.startPay(activity, "A100", (code, sign, info) -> results.add(code + ""));
		assertEquals("请先执行init方法", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		assertTrue(server.calls().isEmpty());
		assertTrue(results.isEmpty());
	}

	@Test
	public void startPayBeginsASessionAndOpensTheHubTheViewFlagNames() throws Exception {
		FenteNix.init(activity, FenteNix.LANDSCAPE, "app-1");
		String[] hubs = { "normalpay.PayHubActivity", "fentenix.FenteNixHubActivity", "minipay.MiniPayHubActivity" };
		// Passes 0, 1 and 2 set the server's PayView and expect the hub at the same index with
		// PAY_TYPE_MARK 0, 5 and 6; the ids T1 to T3 show that each pass begins a new session.
		for (int flag = 0; flag < 3; flag++) {
			server.payView = flag;
			FenteNix.mPayResultCallback = null; // the pay before has ended
			startPay("A10" + flag);
			// Each pass adds exactly one begin-session call, so the call index equals the flag.
			assertEquals("A10" + flag, server.calls().get(flag).body().getString("CPOrder"));
			assertEquals("T" + (flag + 1), Cashier.instance().getTransID());
			assertEquals(1000, Cashier.instance().getFinalPay());
			Intent hub = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.fentenix.ui.activity." + hubs[flag], hub.getComponent().getClassName());
			assertEquals(Arrays.asList(0, 5, 6).get(flag).intValue(), hub.getIntExtra("PAY_TYPE_MARK", -1));
		}
		assertTrue(results.isEmpty());
	}

	@Test
	public void aFailingAnswerReachesTheAppsCallbackWithItsCode() throws Exception {
		// The begin-session request fails with 6305, and its text must reach both the callback and
		// a toast, with no hub started.
		server.on("/c/beg", call -> PayServerStub.error(6305, "订单已过期"));
		FenteNix.init(activity, FenteNix.PORTRAIT, "app-1");
		startPay("A100");
		assertEquals(Arrays.asList("6305,订单已过期"), results);
		assertEquals("订单已过期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(FenteNix.mPayResultCallback); // the app may pay again
	}

	@Test
	public void noServerShowsTheErrorDialogThenCallsBackWith3() throws Exception {
		// The API URL now names a closed port, so the request cannot connect.
		Config.apiUrl = closedUrl();
		FenteNix.init(activity, FenteNix.PORTRAIT, "app-1");
		startPay("A100");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
		assertTrue(results.isEmpty());
		// The callback arrives only after the error dialog's positive button is clicked, with code
		// 3.
		dialog.findViewById(com.fentenix.R.id.b_positive_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("3,网络连接失败，请检查网络"), results);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
