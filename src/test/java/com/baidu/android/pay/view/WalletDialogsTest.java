/*
 * Checks the wallet dialogs under Robolectric on a bare BaseActivity subclass, built fresh before
 * each test. Dialogs are opened by id through showDialog or constructed directly, fetched back
 * with ShadowDialog.getLatestDialog, and read through helpers that resolve view ids and strings by
 * name with ResourceHelper against host. The last test instead opens a bind form against a running
 * WalletServerStub, and re-runs onPrepareDialog on it by reflection.
 */
package com.baidu.android.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.ui.BindSecondActivity;
import com.baidu.android.pay.ui.WalletBindTest;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.IdentifyCodeGetFailDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dialogs of the wallet screens, made by BaseActivity's onCreateDialog and filled by its
 * onPrepareDialog or as its subclasses fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletDialogsTest {

	/**
	 * Adds nothing, so Robolectric builds an activity whose dialog creation and preparation are
	 * BaseActivity's own.
	 */
	public static class Host extends com.baidu.android.pay.ui.BaseActivity {
	}

	private Host host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().visible().get();
	}

	/**
	 * Resolves the id by name against host's resources; if the dialog has no such view, null comes
	 * back, and text then fails with a NullPointerException.
	 */
	private View view(Dialog dialog, String id) {
		return dialog.findViewById(ResourceHelper.getId(host, id));
	}

	private String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	private String string(String name) {
		return ResourceHelper.getString(host, name);
	}

	/**
	 * TextView matching in findViewsWithText ignores case and accepts a contained substring, so
	 * this is true even when text is only part of a view's text.
	 */
	private static boolean shows(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void messageDialogOpensWithItsMessageAndButtons() {
		// Dialog 4: the abandon-pay question, cancel on the left, abandon on the right.
		final List<String> clicks = new ArrayList<String>();
		host.showDialog(4);
		MessageDialog quit = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals(string("ebpay_confirm_abandon_pay"), text(quit, "ebpay_dialog_message"));
		assertEquals(string("ebpay_cancel"), text(quit, "ebpay_dialog_negative_btn"));
		assertEquals(string("ebpay_abandon_pay"), text(quit, "ebpay_dialog_positive_btn"));
		// No title was set for this dialog, so its title view stays hidden.
		assertEquals(View.GONE, view(quit, "ebpay_dialog_title").getVisibility());

		// Dialog 12: one confirm button; dialog 9: a title and no message.
		MessageDialog notice = new MessageDialog(host);
		notice.setMessage("msg");
		// The null is cast to View.OnClickListener so the compiler can pick one setPositiveButton
		// overload; a bare null would be ambiguous.
		notice.setPositiveButton(ResourceHelper.getStringId(host, "ebpay_confirm"), (View.OnClickListener) null);
		notice.hideNegativeButton();
		notice.setTitle(ResourceHelper.getStringId(host, "ebpay_confirm_logout"));
		notice.show();
		assertEquals(View.GONE, view(notice, "ebpay_dialog_negative_btn").getVisibility());
		assertEquals(string("ebpay_confirm_logout"), text(notice, "ebpay_dialog_title"));
		assertEquals(View.VISIBLE, view(notice, "ebpay_dialog_title").getVisibility());

		// PwdPayActivity dialog 17: a DialogInterface listener runs after the dialog closes.
		MessageDialog kefu = new MessageDialog(host);
		kefu.setPositiveButtonText(string("ebpay_call_kefu"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicks.add("kefu " + which);
			}
		});
		kefu.show();
		// Clicking the positive button passes DialogInterface.BUTTON_POSITIVE as which, as the
		// check on clicks shows.
		view(kefu, "ebpay_dialog_positive_btn").performClick();
		assertFalse(kefu.isShowing());
		assertEquals("kefu " + DialogInterface.BUTTON_POSITIVE, clicks.get(0));
	}

	@Test
	public void loadingDialogShowsTheTextGivenToSafeShowDialog() {
		GlobalUtil.safeShowDialog(host, 1, string("ebpay_paying"));
		// Idles the main looper so anything safeShowDialog queued there has run before the latest
		// dialog is read.
		ShadowLooper.idleMainLooper();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		assertTrue(shows(loading, string("ebpay_paying")));

		// The same dialog shown again for another step shows that step's text.
		loading.dismiss();
		// The check on the old loading reference, with no idling, shows this second call with id 1
		// reuses that same LoadingDialog instance and updates its text.
		GlobalUtil.safeShowDialog(host, 1, string("ebpay_safe_handle"));
		assertTrue(shows(loading, string("ebpay_safe_handle")));
	}

	@Test
	public void tipDialogsShowTitleTextAndHelp() {
		// BindBaseActivity dialog 2: the CVV help.
		host.showDialog(2);
		MessageDialog2 info = (MessageDialog2) ShadowDialog.getLatestDialog();
		info.setMessage("cvv");
		info.setTitleMessage(string("ebpay_cvv2_tip_title"));
		info.setHelpText(ResourceHelper.getRawText(host, "ebpay_help_cvv"));
		assertEquals(string("ebpay_cvv2_tip_title"), text(info, "ebpay_dialog_title"));
		// The message set on MessageDialog2 lands in the view named dialog_image_tip.
		assertEquals("cvv", text(info, "dialog_image_tip"));
		assertEquals(ResourceHelper.getRawText(host, "ebpay_help_cvv"), text(info, "ebpay_dialog_help"));
		assertEquals(View.VISIBLE, view(info, "ebpay_dialog_help").getVisibility());

		// Dialog 23: the SMS code could not be had; the service number is under the tip.
		host.showDialog(23);
		// No text is set here, so the title, content and spare line must already be filled in when
		// dialog 23 is shown.
		Dialog smsFail = ShadowDialog.getLatestDialog();
		assertEquals(string("ebpay_get_sms_error"), text(smsFail, "ebpay_dialog_title"));
		assertEquals(string("ebpay_operation_tip"), text(smsFail, "ebpay_dialog_content"));
		assertEquals(string("ebpay_operation_tip_baidu_service_phonenum"), text(smsFail, "ebpay_dialog_spare1"));
	}

	@Test
	public void phoneHelpOfTheBindFormShowsTheTip() throws Exception {
		WalletServerStub server = WalletServerStub.start(new WalletServerStub.Settings());
		try {
			Activity form = WalletBindTest.bindForm(server, 2, BindSecondActivity.class);
			form.findViewById(ResourceHelper.getId(form, "phone_tip_img")).performClick();
			Dialog help = ShadowDialog.getLatestDialog();
			assertTrue(help instanceof CommonDialog2 && help.isShowing());
			// Robolectric prepares a new dialog before its onCreate has made its views; a device
			// prepares it after, and on every show: prepared again as a device does.
			Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
			prepare.setAccessible(true);
			prepare.invoke(form, 13, help);
			assertEquals(string("ebpay_mobile_tip"), text(help, "ebpay_dialog_content"));
		} finally {
			server.stop();
		}
	}
}
