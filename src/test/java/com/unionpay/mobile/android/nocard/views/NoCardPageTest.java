/*
 * Drives the no-card pay screen, PayActivity, under Robolectric with no server, so every payment
 * attempt ends in the network error dialog and the result "fail". start() launches the screen
 * through UPPayAssistEx, captures the intent, and builds a PayActivity from it. The find helpers
 * search only visible views, depth first. The first test relies on cards typed in earlier start()
 * calls appearing as saved cards in later ones. The other tests check an unbind refused by the
 * server, and that back asks for confirmation before cancelling.
 */
package com.unionpay.mobile.android.nocard.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.mobile.android.languages.LanguageStrings;
import com.unionpay.mobile.android.model.CardItem;
import com.unionpay.mobile.android.nocard.views.listview.ExpandableSelectView;
import com.unionpay.mobile.android.upwidget.StyledButton;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoCardPageTest {

	/** Opens the pay screen the way UpPayResultActivity does. */
	private static PayActivity start() {
		// A real caller activity is needed so its shadow can capture the startActivityForResult
		// intent.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		UPPayAssistEx.startPayByJAR(caller, PayActivity.class, null, null, "201501011200000001", "00");
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		return Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
	}

	/** The first shown view of the given type, depth first. */
	private static <T extends View> T find(View view, Class<T> type) {
		// A hidden view and its whole subtree are skipped, which is how assertNull detects the
		// card list being hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static String text(ViewGroup row) {
		// The row's last child holds the card text.
		return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
	}

	private static void click(int button) {
		// Idling after the click runs the work the dialog's handler posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String result(Activity pay) {
		// The result intent is read only once the activity is finishing.
		assertTrue(pay.isFinishing());
		return shadowOf(pay).getResultIntent().getStringExtra("pay_result");
	}

	/** Pays with the page's pay button; with no server the payment fails. */
	private static void payAndFail(PayActivity pay) {
		// The first visible Button is the page's pay button.
		find(pay, Button.class).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LanguageStrings.current.networkErrorMessage, shadowOf(error).getMessage().toString());
		// The positive button of the error dialog ends the screen with "fail".
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("fail", result(pay));
	}

	private static void payWithTyped(PayActivity pay, String pan) {
		EditText input = find(pay, EditText.class);
		Button next = find(pay, Button.class);
		// The button stays disabled until text is entered.
		assertFalse(next.isEnabled());
		// Changing the last digit to 0 keeps 16 digits, so the button becomes enabled. On click
		// the page still rejects the number with a toast and stays open.
		input.setText(pan.substring(0, 15) + "0");
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals(String.format(LanguageStrings.current.invalidInputFormat, "银行卡号"),
				ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		input.setText(pan);
		// The input is grouped in fours: "4111111111111111" shows as "4111 1111 …".
		assertEquals(pan.substring(0, 4) + " " + pan.substring(4, 8), input.getText().toString().substring(0, 9));
		payAndFail(pay);
	}

	@Test
	public void typedCardFailsToPayAndIsOfferedAsASavedCardToPick() {
		payWithTyped(start(), "4111111111111111");

		// a saved card shows the card list; a new card is added on a page of its own
		PayActivity pay = start();
		// The list header names the saved card by its last four digits.
		assertEquals("银行卡 尾号1111", text((ViewGroup) find(pay, ExpandableSelectView.class).getChildAt(0)));
		// The StyledButton opens the add-card page, and the card list is hidden there.
		find(pay, StyledButton.class).performClick();
		assertNull(find(pay, ExpandableSelectView.class));
		// Back on the add-card page does not finish the activity.
		pay.onBackPressed();
		assertFalse(pay.isFinishing());
		find(pay, StyledButton.class).performClick();
		payWithTyped(pay, "5555555555554444");

		pay = start();
		ExpandableSelectView cards = find(pay, ExpandableSelectView.class);
		ViewGroup header = (ViewGroup) cards.getChildAt(0);
		ViewGroup list = (ViewGroup) cards.getChildAt(1);
		assertEquals("银行卡 尾号1111", text(header));
		header.performClick();
		// After the second typed card the list holds two rows. Picking index 1 selects the 4444
		// card and sets selectedCardIndex to 1.
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).performClick();
		assertEquals("银行卡 尾号4444", text(header));
		assertEquals(1, pay.getModel().selectedCardIndex);
		payAndFail(pay);
	}

	@Test
	public void unbindRefusedByTheServerShowsItsErrorAndKeepsTheCard() throws Exception {
		PayActivity pay = start();
		NoCardPage page = find(pay, NoCardPage.class);
		// The card is added to the model directly, and showContent redraws the page with it.
		pay.getModel().cards.add(new CardItem(0, "c1", "6222020000001234", "银行卡 尾号1234"));
		page.showContent();
		page.onPositionChanged(0); // the card list's unbind
		// NoCardUtils.checkResp maps any resp other than "00" to ERROR_SERVER, so the server error
		// dialog is shown and the card stays.
		page.handleResponse(new JSONObject().put("resp", "01"));
		assertEquals(1, pay.getModel().cards.size());
		assertEquals(LanguageStrings.current.serverErrorMessage,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void backAsksFirstAndReturnsCancel() {
		PayActivity pay = start();
		pay.onBackPressed();
		// The negative button keeps the screen open. The positive button of the second prompt
		// returns "cancel".
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(pay.isFinishing());
		pay.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("cancel", result(pay));
	}
}
