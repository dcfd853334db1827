package com.baidu.android.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A number field that groups its digits with spaces as they are typed: a bank card in fours
 * ("6222 0212 3456 7890"), a phone number as 3-4-4 ("138 0013 8000"). getRealText gives the
 * digits without the spaces. Deleting a space deletes the digit before it.
 */
public class DivisionEditText extends EditText {

	public static final int VIEW_TYPE_BANKCARD = 0;
	public static final int VIEW_TYPE_PHONE = 1;

	private int viewType = VIEW_TYPE_BANKCARD;
	private boolean formatEnable = true;
	private boolean formatting;
	private boolean spaceDeleted;

	public DivisionEditText(Context context) {
		this(context, null);
	}

	public DivisionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new DivisionWatcher());
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * With formatting off the text is kept as set, e.g. a bank name with a masked card number.
	 */
	public void setFormatEnable(boolean enable) {
		this.formatEnable = enable;
	}

	public String getRealText() {
		return getText().toString().replace(" ", "");
	}

	private boolean isSpaceAt(int index) {
		// These are the space positions in the grouped text: card 4, 9, 14…, phone 3, 8, 13…. For
		// example, "13800138000" becomes "138 0013 8000".
		return viewType == VIEW_TYPE_PHONE ? index >= 3 && (index - 3) % 5 == 0 : index % 5 == 4;
	}

	private String group(String digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// The check runs before each digit, so a space never trails the last digit.
			if (isSpaceAt(sb.length())) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}

	private class DivisionWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Only the user deleting one space counts. The watcher's own replace is ignored.
			spaceDeleted = !formatting && count == 1 && after == 0 && s.charAt(start) == ' ';
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// formatting blocks the nested afterTextChanged that s.replace fires.
			if (formatting || !formatEnable) {
				return;
			}
			int cursor = getSelectionEnd();
			if (cursor < 0 || cursor > s.length()) {
				cursor = s.length();
			}
			String text = s.toString();
			// Deleting just the space would be undone by regrouping, so the digit before the
			// cursor goes too.
			if (spaceDeleted && cursor > 0) {
				text = text.substring(0, cursor - 1) + text.substring(cursor);
				cursor--;
			}
			// The cursor is kept as the count of digits to its left, because the spaces move when
			// the text is regrouped.
			int digitsBefore = text.substring(0, cursor).replace(" ", "").length();
			String formatted = group(text.replace(" ", ""));
			// Text that is already grouped is left as is, so the cursor stays put.
			if (formatted.equals(s.toString())) {
				return;
			}
			formatting = true;
			s.replace(0, s.length(), formatted);
			formatting = false;
			int position = 0;
			for (int seen = 0; position < formatted.length() && seen < digitsBefore; position++) {
				if (formatted.charAt(position) != ' ') {
					seen++;
				}
			}
			setSelection(position);
		}
	}
}
