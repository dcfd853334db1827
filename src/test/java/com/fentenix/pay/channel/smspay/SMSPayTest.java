package com.fentenix.pay.channel.smspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.SmsManager;

import com.fentenix.pay.channel.CashierSession;
import com.fentenix.sms.stub.SmsServerStub;
import com.fentenix.sms.util.PayUrl;
import com.fentenix.sms.util.Res;
import com.fentenix.ui.resource.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** Pay by SMS (30) from the cashier: order, the SMS library's pay dialog, the billing SMS. */
@RunWith(RobolectricTestRunner.class)
public class SMSPayTest {
	private CashierSession cashier;
	private SmsServerStub sms;

	@Before
	public void setUp() throws Exception {
		// Pay type 30 is the SMS channel.
		cashier = new CashierSession(30);
		sms = SmsServerStub.start(new SmsServerStub.Settings());
		// PayUrl fields are static, so each test points them again at its own SMS server.
		PayUrl.payorderUrl = sms.orderUrl();
		PayUrl.orderConfirm = sms.confirmUrl();
		// The SmsManager record is cleared so that neither the await below nor the cancel test's
		// null check sees an earlier message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		sms.stop();
		cashier.close();
	}

	/** The cashier's tap places the order and the SMS library shows its pay dialog. */
	private Dialog payDialog() throws Exception {
		cashier.pay(30);
		// Waits for a dialog holding the "ok" view, so an earlier dialog from the cashier is not
		// taken for the SMS library's one.
		CashierSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(Res.id(cashier.activity, "ok")) != null);
		// Call 1 is the order the tap placed.
		assertEquals(30, cashier.server.calls().get(1).body().getInt("PayType"));
		return ShadowDialog.getLatestDialog();
	}

	/** The user confirms, the billing SMS goes out and is sent; the dialog that asks what next shows. */
	private Dialog smsSent() throws Exception {
		payDialog().findViewById(Res.id(cashier.activity, "ok")).performClick();
		ShadowSmsManager shadowSms = shadowOf(SmsManager.getDefault());
		CashierSession.await(() -> shadowSms.getLastSentTextMessageParams() != null);
		assertEquals("1065800000", shadowSms.getLastSentTextMessageParams().getDestinationAddress());

		// Reports the message as sent; without this the follow-up dialog never appears.
		shadowSms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		CashierSession.await(() -> ShadowDialog.getLatestDialog().findViewById(
				ResourceUtils.getId(cashier.activity, "b_positive_button")) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void confirmSendsTheSmsAndReportsItPending() throws Exception {
		smsSent().findViewById(ResourceUtils.getId(cashier.activity, "b_positive_button")).performClick(); // 回到游戏等待
		ShadowLooper.idleMainLooper();
		assertNotNull(cashier.message(20094)); // the hub tells the app 8888: SMS sent, pending
		assertNull(cashier.message(10090));
		assertEquals("[8888:]", cashier.results.toString()); // the app is told: SMS sent, pending
		// Exactly the two calls before the SMS; choosing to wait never queries.
		assertEquals(2, cashier.server.calls().size()); // no query
	}

	@Test
	public void queryAsksTheServerAboutTheBookedOrder() throws Exception {
		Dialog sent = smsSent();
		// Paid before the query tap, so /c/qr answers paid.
		cashier.server.markPaid("order-1");
		sent.findViewById(ResourceUtils.getId(cashier.activity, "b_negative_button")).performClick(); // 查询支付结果
		CashierSession.await(() -> cashier.message(10094) != null); // paid
		assertEquals("/c/qr", cashier.server.calls().get(2).path);
		assertEquals("order-1", cashier.server.calls().get(2).body().getString("OrderID"));
		assertEquals("[0:" + cashier.server.sign("order-1") + "]", cashier.results.toString());
	}

	@Test
	public void cancelInTheDialogReportsCancel() throws Exception {
		payDialog().findViewById(Res.id(cashier.activity, "back")).performClick();
		CashierSession.await(() -> cashier.message(10092) != null);
		// Cancelling in the dialog sends no SMS at all.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(cashier.message(20094));
		assertEquals("[]", cashier.results.toString()); // back at the cashier, the order still open
	}
}
