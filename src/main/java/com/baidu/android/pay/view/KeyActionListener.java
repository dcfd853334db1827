/*
 * Turns presses on the custom keyboard into edits of the focused SafeEditText, calling the owning
 * KeyboardController for insertion, shift, page switches and hiding. A press is ignored unless the
 * focused view's class is exactly SafeEditText, so subclasses do not match. Symbol characters are
 * checked first, then the special codes, and anything left is sent as a character, upper-cased
 * when the view is shifted.
 */
package com.baidu.android.pay.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.util.LogUtil;

class KeyActionListener implements OnKeyboardActionListener {
	final KeyboardController controller;

	KeyActionListener(KeyboardController controller) {
		this.controller = controller;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		LogUtil.logd("onKey");
		View v = controller.host.getUiActivity().getWindow().getCurrentFocus();
		if ((v != null) && (v.getClass() == SafeEditText.class)) {
			SafeEditText et = (SafeEditText) v;
			Editable editable = et.getText();
			int start = et.getSelectionStart();

			// Symbols are sent unchanged, so shift never alters them.
			if (controller.isSymbolChar(primaryCode)) {
				controller.sendKey(primaryCode);
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Deletes the character before the cursor. Nothing happens at position 0 or with
				// null text. For fields with a nonzero mType, it also reports a backspace (char 8)
				// to SafePay along with the field's type and max length.
				if ((editable != null) && (start > 0)) {
					editable.delete(start - 1, start);
					if (et.getmType() != 0) {
						SafePay.getInstance().inputKeyboardChar(et.getmType(), (char) 8, et.getMaxLen());
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				controller.toggleShift();
			} else if (primaryCode == 10) {

				// Enter is dispatched as a down/up pair.
				controller.sendKeyEvent(KeyEvent.KEYCODE_ENTER);
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				controller.hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && controller.keyboardView != null) {
				Keyboard currentKeyboard = controller.keyboardView.getKeyboard();
				// A symbol page switches to qwerty, and any other page switches to symbols.
				// primarySymbolPage is reset first, so the symbol page always opens in its
				// unshifted layout.
				if ((currentKeyboard == controller.symbolKeyboard)
						|| (currentKeyboard == controller.shiftedSymbolKeyboard)) {
					controller.primarySymbolPage = true;
					controller.showQwertyKeyboard();
				} else {
					controller.primarySymbolPage = true;
					controller.showSymbolKeyboard();
				}

				// currentKeyboard still holds the keyboard shown before the switch.
				if (currentKeyboard == controller.symbolKeyboard) {
					currentKeyboard.setShifted(false);
				}
			} else {
				if (controller.keyboardView.isShifted()) {
					// For example, 'a' (97) becomes 'A' (65).
					primaryCode = Character.toUpperCase(primaryCode);
				}
				controller.sendKey(primaryCode);
			}
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
}
