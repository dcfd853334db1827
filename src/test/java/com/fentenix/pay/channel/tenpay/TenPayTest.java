/*
 * Drives a Tenpay purchase through a CashierSession and checks what the cashier, the pay-server
 * stub and the dialogs show. setUp makes every order query answer with error 6999, and points the
 * helper at a fixed package name and at a download URL on a port that was just released, so a
 * download finds nothing listening. The two service tests differ only in whether installService
 * ran before pay: with it an order is placed, without it the download dialog shows and no order is
 * made. The WAP test changes the stub's channel table, finds the WebView inside the dialog with
 * find, and hands its client a callback URL.
 */
package com.fentenix.pay.channel.tenpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentenix.pay.channel.CashierSession;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.gardatec.android.service.DownloadDialog;
import com.gardatec.android.service.TenpayServiceHelper;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pay by Tenpay (402) from the cashier: through the Tenpay service app, or on its WAP page. */
@RunWith(RobolectricTestRunner.class)
public class TenPayTest {
	/**
	 * The package name the helper looks for; installService registers exactly this name, so the
	 * two must stay equal.
	 */
	private static final String SERVICE = "com.example.tenpayservice";
	private CashierSession cashier;

	@Before
	public void setUp() throws Exception {
		cashier = new CashierSession(402);
		// Every order query in this class fails with 6999, which lets the WAP test check that code
		// in the arg1 of message 10095.
		cashier.server.on("/c/qr", call -> PayServerStub.error(6999, "支付失败"));
		TenpayServiceHelper.servicePackage = SERVICE;
		// Binding port 0 picks a free port, and try-with-resources closes it at once, so the
		// download URL names a port with no server behind it.
		try (ServerSocket closed = new ServerSocket(0)) {
			TenpayServiceHelper.downloadUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/service.apk";
		}
	}

	@After
	public void tearDown() {
		// servicePackage is static and outlives the test, so it is cleared here before the next
		// test class runs.
		TenpayServiceHelper.servicePackage = null;
		cashier.close();
	}

	/**
	 * Registers a package named SERVICE with the shadow package manager; it must run before
	 * cashier.pay for the installed-service path to be taken.
	 */
	private void installService() {
		PackageInfo service = new PackageInfo();
		service.packageName = SERVICE;
		service.applicationInfo = new ApplicationInfo();
		service.applicationInfo.packageName = SERVICE;
		shadowOf(cashier.activity.getPackageManager()).installPackage(service);
	}

	@Test
	public void serviceAnswersNotCompletedAndThePayFails() throws Exception {
		installService();
		cashier.pay(402);
		CashierSession.await(() -> cashier.message(10091) != null);
		assertEquals(402, cashier.server.calls().get(1).body().getInt("PayType"));
		assertNotNull(cashier.message(13000)); // the order is placed
		// Gives the cashier time to send any further request, so that the count below also catches
		// a query sent late.
		Thread.sleep(100);
		assertEquals(2, cashier.server.calls().size()); // -101: no query
	}

	@Test
	public void serviceMissingOffersItsDownloadAndCancels() throws Exception {
		cashier.pay(402);
		// The download dialog is read straight after pay with no wait, so the test relies on it
		// being shown before pay returns.
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof DownloadDialog);
		assertTrue(download.isShowing());
		assertEquals(1, cashier.server.calls().size()); // no order
		// A loading dialog still showing behind the download offer would fail here.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof IPayLoadingDialog && dialog.isShowing());
		}

		// Dismissing the download dialog ends this attempt; the next order must carry IgnoreLast
		// set to 1 so it is not held back by the cancelled one.
		download.dismiss();
		installService();
		cashier.pay(402); // the next order does not wait on the cancelled one
		CashierSession.await(() -> cashier.server.calls().size() == 2);
		assertEquals(1, cashier.server.calls().get(1).body().getInt("IgnoreLast"));
	}

	@Test
	public void wapPageOfThePayParamIsOpenedAndItsCallbackEndsIt() throws Exception {
		// The service is still installed below, yet with this mapping a TenPayWebViewDialog opens,
		// so the mapping alone chooses the page.
		cashier.server.payChannels.put(402, 21); // its WAP page
		installService();
		cashier.pay(402);
		CashierSession.await(() -> ShadowDialog.getLatestDialog() instanceof TenPayWebViewDialog);
		Dialog wap = ShadowDialog.getLatestDialog();
		WebView web = find(wap.getWindow().getDecorView());
		// The loaded URL must end with the booked order's id and its fee of 1000.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("out_trade_no=order-1&total_fee=1000")); // the booked order's page
		wap.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(wap.isShowing()); // only back leaves the page

		// Calling the client directly stands in for the page moving to the callback URL; a
		// pay_result of 0 must close the dialog and start a query.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.paycallback.example/?pay_result=0");
		assertFalse(wap.isShowing());
		CashierSession.await(() -> cashier.message(10095) != null);
		assertNotNull(cashier.message(10090)); // the page says paid: the server is asked
		assertEquals("order-1", cashier.server.calls().get(2).body().getString("OrderID"));
		assertEquals(6999, cashier.message(10095).arg1);
		assertNull(cashier.message(10101));
		assertNull(cashier.message(10092)); // never cancelled
	}

	/**
	 * Depth-first search for the first WebView in a view tree; it returns null when there is none,
	 * and the loop test re-checks for ViewGroup so a plain View ends at once.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
