package com.baidu.android.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import com.fentenix.openid.channel.ipay.view.PasswordEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The six-digit pay password box: six segments with a dot per digit typed (drawn by
 * PasswordEditText). It takes digits only, at most six, and tells its listeners the digits typed
 * so far after every change.
 */
public class SixNumberPwdView extends PasswordEditText {

	public interface SixNumberPwdChangedListener {
		void sixNumberPwdChangedAction(String number);
	}

	private static final int PWD_LENGTH = 6;

	private final List<SixNumberPwdChangedListener> listeners = new ArrayList<SixNumberPwdChangedListener>();

	public SixNumberPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// InputFilters also apply to set and pasted text: non-digits are dropped and the text is
		// cut at six chars.
		setFilters(new InputFilter[] { DigitsKeyListener.getInstance("0123456789"),
				new InputFilter.LengthFilter(PWD_LENGTH) });
		// The cursor is hidden because the dots show how far the input has got.
		setCursorVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Listeners hear every step ("1", "12" … "123456") and "" after a reset. The
				// length tells when the password is complete.
				String pwd = s.toString();
				for (SixNumberPwdChangedListener l : listeners) {
					l.sixNumberPwdChangedAction(pwd);
				}
			}
		});
	}

	public void addSixNumberPwdChangedListenter(SixNumberPwdChangedListener listener) {
		// A listener added twice is called twice, and none can be removed.
		listeners.add(listener);
	}

	public String getPwd() {
		return getText().toString();
	}

	public void resetPwd() {
		// This also fires afterTextChanged, so listeners are told "".
		setText("");
	}
}
