/*
 * Inflates wallet layouts into a plain Robolectric activity and types into their fields through
 * InputConnection.commitText, one character per call, as a soft keyboard does. The tests check
 * which characters each custom view keeps, how it groups them, what raw text it reports, and what
 * its listener hears.
 */
package com.baidu.android.pay.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.android.pay.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay password box of ebpay_one_key_pay and the card / phone fields of ebpay_layout_bind,
 * inflated from the wallet layouts and typed through their input connections, as a soft keyboard
 * types.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletInputViewsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The generic return type follows the caller's variable, so a view of another type fails with
	 * ClassCastException at the assignment; each call replaces the activity's content.
	 */
	private <T extends View> T inflate(String layout, String id) {
		activity.setContentView(ResourceHelper.getLayoutId(activity, layout));
		return activity.findViewById(ResourceHelper.getId(activity, id));
	}

	/**
	 * Returns the connection so a test can keep editing through it, for example with
	 * deleteSurroundingText.
	 */
	private static InputConnection type(EditText field, String chars) {
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		for (char c : chars.toCharArray()) {
			ic.commitText(String.valueOf(c), 1);
		}
		return ic;
	}

	@Test
	public void sixNumberPwdViewTakesSixDigitsAndReportsThem() {
		SixNumberPwdView box = inflate("ebpay_one_key_pay", "pwdInputBox");
		final List<String> reported = new ArrayList<String>();
		box.addSixNumberPwdChangedListenter(new SixNumberPwdView.SixNumberPwdChangedListener() {
			@Override
			public void sixNumberPwdChangedAction(String number) {
				reported.add(number);
			}
		});
		// The 'a' is dropped, leaving the six digits 123456 as the last value reported.
		type(box, "12a3456");
		assertEquals("123456", reported.get(reported.size() - 1));
		// A seventh digit is refused, so the stored password stays six digits long.
		type(box, "7");
		assertEquals("123456", box.getPwd());

		box.resetPwd();
		assertEquals("", box.getPwd());
		// Resetting also notifies the listener, with an empty string.
		assertEquals("", reported.get(reported.size() - 1));
	}

	@Test
	public void cardAndPhoneFieldsGroupAsTyped() {
		DivisionEditText card = inflate("ebpay_layout_bind", "ebpay_card_no_id");
		card.setViewType(DivisionEditText.VIEW_TYPE_BANKCARD);
		InputConnection ic = type(card, "6222021234567890123");
		// Bank cards group by four: 19 digits become 4+4+4+4+3, with a space between groups, while
		// getRealText keeps the digits alone.
		assertEquals("6222 0212 3456 7890 123", card.getText().toString());
		assertEquals("6222021234567890123", card.getRealText());
		// Deleting the space after "6222" deletes the "2" before it; the rest closes up.
		card.setSelection(5);
		ic.deleteSurroundingText(1, 0);
		assertEquals("6220 2123 4567 8901 23", card.getText().toString());
		// The cursor lands after "622", where the deleted digit was.
		assertEquals(3, card.getSelectionStart());

		// The phone field comes from the same inflated layout, so no second inflate is needed.
		DivisionEditText phone = (DivisionEditText) activity.findViewById(
				ResourceHelper.getId(activity, "ebpay_mobile_phone_id"));
		phone.setViewType(DivisionEditText.VIEW_TYPE_PHONE);
		type(phone, "13800138000");
		// Phone numbers group 3-4-4: 11 digits give "138 0013 8000".
		assertEquals("138 0013 8000", phone.getText().toString());
		assertEquals("13800138000", phone.getRealText());

		// A bound card is shown as set (BindFirstActivity turns the grouping off first).
		card.setFormatEnable(false);
		// With formatting off, the text is kept as given, spaces included.
		card.setText("招商银行 尾号1234");
		assertEquals("招商银行 尾号1234", card.getText().toString());
	}
}
