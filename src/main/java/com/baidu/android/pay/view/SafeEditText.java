package com.baidu.android.pay.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field typed through the wallet's safe keyboard (KeyboardController). With type 0, the
 * default, a key's char goes straight into the field. With another type the char goes into
 * SafePay's buffer for that type and the field shows the text SafePay gives back (setJniText).
 */
public class SafeEditText extends EditText {

	private int mType;

	public SafeEditText(Context context) {
		super(context);
	}

	public SafeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getmType() {
		return mType;
	}

	/**
	 * The field's maxLength, or 0 when it has none.
	 */
	public int getMaxLen() {
		// The first LengthFilter found wins. Filters of other kinds are skipped.
		for (InputFilter filter : getFilters()) {
			if (filter instanceof InputFilter.LengthFilter) {
				return ((InputFilter.LengthFilter) filter).getMax();
			}
		}
		return 0;
	}

	/**
	 * Whether the key's char fits the field: number, phone and date fields take digits only.
	 */
	public boolean checkInput(int keyCode) {
		// Only the class bits decide, so a variation such as password is ignored. Number|password
		// still takes digits only.
		switch (getInputType() & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_PHONE:
		case InputType.TYPE_CLASS_DATETIME:
			return keyCode >= '0' && keyCode <= '9';
		default:
			return true;
		}
	}

	public void setJniText(String text) {
		setText(text);
		// The cursor moves to the end, where the next key's char belongs.
		setSelection(length());
	}
}
