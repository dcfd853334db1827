/*
 * Builds single form rows from JSON descriptions and types into them as a keyboard would. Each row
 * reads its name, label, value and limits from the JSON. getValue gives the entered text without
 * formatting, isValid applies the row's checks, and getJsonEntry gives a "name":"value" fragment
 * with no braces, empty for a row that submits nothing. The tests cover card numbers with their
 * Luhn and regex rules, a phone row with a button action, an SMS code row with a countdown, a
 * spinner and a summary.
 */
package com.unionpay.mobile.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.unionpay.mobile.android.languages.LanguageStrings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FormRowsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static JSONObject item(String... kv) throws Exception {
		// Keys and values alternate; an odd count throws when kv[i + 1] is read.
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Types one character at a time, as a keyboard does. */
	private static void type(ClearableEditView view, String chars) {
		for (char c : chars.toCharArray()) {
			// Appending one character at a time runs the text watchers for each one, so limits and
			// grouping apply as they would while typing.
			view.getEditable().append(c);
		}
	}

	@Test
	public void cardNumberGroupsDigitsAndPassesLuhn() throws Exception {
		CardNumberItem card = new CardNumberItem(activity, 480, item("name", "pan", "label", "卡号"));
		// Sixteen digits come out as four groups of four, and getValue drops the spaces. Luhn
		// trace: doubling every second digit from the right turns the 4 into 8 and seven 1s into
		// 2s, 22 in all. Adding the eight undoubled 1s gives 30, a multiple of 10.
		type(card.editView, "4111111111111111");
		assertEquals("4111 1111 1111 1111", card.editView.getText());
		assertEquals("4111111111111111", card.getValue());
		assertTrue(card.isValid());
		assertTrue(card.isComplete());
		assertEquals("\"pan\":\"4111111111111111\"", card.getJsonEntry());

		// a backspace over a group space takes the digit before it as well
		card.editView.setText("4111 1");
		card.editView.getEditable().delete(4, 5);
		assertEquals("4111", card.editView.getText());
		// Four digits are too short to be valid.
		assertFalse(card.isValid());

		card.editView.setText("4111111111111112");
		// With a last digit of 2 the Luhn sum is 31, not a multiple of 10.
		assertFalse(card.isValid());
	}

	@Test
	public void cardNumberRulesDecideBeforeTheLengthCheck() throws Exception {
		JSONObject json = item("name", "pan");
		// The first rule, 62 followed by seventeen digits, has isCheck false, so a 19-digit number
		// matching it is valid without the Luhn check.
		json.put("regex", new JSONArray().put(item("pattern", "62\\d{17}", "isCheck", "false"))
				.put(item("pattern", "9\\d{15}", "prefix", "1")));
		CardNumberItem card = new CardNumberItem(activity, 480, json);
		card.editView.setText("6200000000000000001");
		assertTrue(card.isValid());
		// the prefix goes before the number for the check
		card.editView.setText("9000000000000000");
		// 9 followed by fifteen zeros, with prefix 1, is checked as 19000000000000000. The 9 is
		// doubled to 18 (1 + 8 = 9) and the undoubled 1 is added, so the sum is 10 and valid;
		// without the prefix the sum would be 9.
		assertTrue(card.isValid());
		card.editView.setText("9000000000000001");
		// Ending in 1 makes the prefixed sum 11, so the check fails.
		assertFalse(card.isValid());

		CardNumberItem readOnly = new CardNumberItem(activity, 480,
				item("name", "pan", "value", "123", "readonly", "true"));
		assertEquals("123", readOnly.getValue());
		// A read-only row keeps the given value and is valid even though it is not a card number.
		assertTrue(readOnly.isValid());
	}

	@Test
	public void phoneTakesElevenDigitsAndHandsOnItsButtonAction() throws Exception {
		ButtonEditItem phone = new ButtonEditItem(activity, 480,
				item("name", "mobile", "button_label", "发送", "button_action", "send_sms"));
		type(phone.editView, "138001380001");
		// A twelfth digit is not taken, leaving eleven; ten digits are too few.
		assertEquals("13800138000", phone.getValue());
		assertTrue(phone.isValid());
		phone.editView.setText("1380013800");
		assertFalse(phone.isValid());

		final List<String> actions = new ArrayList<String>();
		phone.setButtonListener(new ButtonEditItem.ButtonClickListener() {
			public void onButtonAction(String action) {
				actions.add(action);
			}
		});
		// Child 1 of contentLayout is the button, which hands the JSON's button_action to the
		// listener.
		phone.contentLayout.getChildAt(1).performClick();
		assertEquals("[send_sms]", actions.toString());
	}

	@Test
	public void smsCodeButtonAsksForACodeAndCountsDown() throws Exception {
		SmsCodeButton sms = new SmsCodeButton(activity, 480, item("name", "sms"));
		final List<FormItem> clicked = new ArrayList<FormItem>();
		sms.setListener(new SmsCodeButton.OnSmsClickListener() {
			public void onSmsClick(FormItem view) {
				clicked.add(view);
			}
		});
		// Child 1 of the row's layout is the code button; its click passes the row itself to the
		// listener.
		TextView button = (TextView) sms.layout.getChildAt(1);
		button.performClick();
		assertSame(sms, clicked.get(0));

		type(sms.editText, "1234567");
		// A seventh digit is not taken, leaving six; five digits are too few.
		assertEquals("123456", sms.getValue());
		assertTrue(sms.isValid());
		sms.editText.setText("12345");
		assertFalse(sms.isValid());

		final List<String> shown = new ArrayList<String>();
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		sms.startCountdown();
		// The button stays disabled for the whole countdown.
		assertFalse(button.isEnabled());
		// A null handler marks the end of the countdown; this polls up to 1000 times, 5 ms apart.
		for (int i = 0; i < 1000 && sms.handler != null; i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
		String fmt = LanguageStrings.current.smsCountdownFormat;
		// There are 61 texts: 60 down to 1 in the countdown format, then the plain button text
		// once the countdown ends and the button is enabled again.
		assertEquals(61, shown.size());
		assertEquals(String.format(fmt, 60), shown.get(0));
		assertEquals(String.format(fmt, 59), shown.get(1));
		assertEquals(String.format(fmt, 1), shown.get(59));
		assertEquals(LanguageStrings.current.smsButtonText, shown.get(60));
		assertTrue(button.isEnabled());
	}

	@Test
	public void spinnerStartsAtTheGivenCodeAndReportsTheChoice() throws Exception {
		SpinnerItem spinner = new SpinnerItem(activity, 0,
				item("name", "cert_type", "label", "证件类型", "value", "03"));
		// The spinner is attached and the looper idled so its initial selection, the code 03 from
		// the JSON value, is applied.
		activity.setContentView(spinner);
		ShadowLooper.idleMainLooper();
		assertEquals("03", spinner.getValue());

		((Spinner) spinner.container.getChildAt(0)).setSelection(7);
		ShadowLooper.idleMainLooper();
		// Position 7 maps to code 99, which both getInputValue and the JSON fragment return.
		assertEquals("99", spinner.getInputValue());
		assertEquals("\"cert_type\":\"99\"", spinner.getJsonEntry());
		assertTrue(spinner.isValid());
		assertTrue(spinner.isComplete());
	}

	@Test
	public void summaryShowsLabelAndValueButSubmitsNothing() throws Exception {
		SummaryItem summary = new SummaryItem(activity, 500,
				item("name", "amount", "label", "金额", "value", "12.00"));
		LinearLayout row = (LinearLayout) summary.contentLayout.getChildAt(0);
		assertEquals("金额", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("12.00", ((TextView) row.getChildAt(1)).getText().toString());
		// A summary row shows its label and value but has no value to submit and an empty JSON
		// fragment, and it counts as valid.
		assertNull(summary.getValue());
		assertEquals("", summary.getJsonEntry());
		assertTrue(summary.isValid());
	}
}
