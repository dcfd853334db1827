/*
 * Checks a PasswordEditText inflated from its real layout: typing seven digits one by one leaves
 * six, and a text watcher sees the six-digit text exactly once.
 */
package com.fentenix.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.fentenix.ui.resource.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditTextTest {

	@Test
	public void takesSixDigitsAndReportsThemWhenTheSixthIsTyped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The layout and the view id are looked up by name through ResourceUtils, so renaming
		// either resource breaks the lookup.
		activity.setContentView(ResourceUtils.getLayoutId(activity, "ipay_ui_modify_password_layout"));
		PasswordEditText field = (PasswordEditText) activity.findViewById(ResourceUtils.getId(activity, "passwordEditText"));
		final List<String> reported = new ArrayList<String>();
		field.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a six-character text is recorded, so a repeated report would show up as a
				// second entry.
				if (s.length() == 6) {
					reported.add(s.toString());
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Seven digits are appended one at a time, like key presses. The seventh, 4, is dropped,
		// leaving 135792 and a single report.
		for (char digit : "1357924".toCharArray()) {
			field.append(String.valueOf(digit));
		}
		assertEquals("135792", field.getText().toString());
		assertEquals(1, reported.size());
		assertEquals("135792", reported.get(0));
	}
}
