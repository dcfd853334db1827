/*
 * Drives a custom in-app keyboard for SafeEditText fields. showKeyboard hides the system soft
 * input and picks a symbol page or a qwerty page from the field's input class. It then relabels
 * the enter key and makes the view visible 200 ms later through ShowKeyboardTask. The three
 * keyboards are built lazily from XML and cached in fields that KeyActionListener also reads to
 * tell which page is showing. Each time a symbol page is shown, its first ten keys get a fresh
 * random digit order. Typed characters either go straight into the field's text or, for fields
 * with a nonzero type, through SafePay, whose returned text becomes the field's text.
 */
package com.baidu.android.pay.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.LogUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KeyboardController {
	UiProvider host;
	KeyboardView keyboardView;
	EnterKeyKeyboard symbolKeyboard;
	EnterKeyKeyboard shiftedSymbolKeyboard;
	private EnterKeyKeyboard qwertyKeyboard;
	private EnterKeyKeyboard currentKeyboard;
	/**
	 * Characters isSymbolChar accepts. The listener sends these unchanged and never upper-cases
	 * them.
	 */
	private String symbolChars = "~!@#$%^&*()+`-=[]\\{}|;_':\",./<>?";
	private boolean shiftDefault = false;
	/**
	 * true selects the unshifted symbol layout and false the shifted one. showSymbolKeyboard reads
	 * it, and toggleShift and the mode-change key flip it.
	 */
	boolean primarySymbolPage = true;

	public KeyboardController(UiProvider host, int viewId) {
		this.host = host;
		this.keyboardView = (KeyboardView) this.host.getUiActivity().findViewById(viewId);
		this.keyboardView.setPreviewEnabled(false);
		// keyListener is non-null here because field initializers run before the constructor body,
		// even though it is declared at the end of the class.
		this.keyboardView.setOnKeyboardActionListener(this.keyListener);
	}

	public boolean isKeyboardVisible() {
		Log.i("key", "isCustomKeyboardVisible=" + (keyboardView.getVisibility() == View.VISIBLE));
		if (keyboardView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public boolean isShowing() {
		return isKeyboardVisible();
	}

	public void hide() {
		hideKeyboard();
	}

	public void showKeyboard(SafeEditText editText) {
		LogUtil.logd("key", "showCustomKeyboard1111");
		// A null field does nothing, and the keyboard stays as it was.
		if (editText != null) {
			InputMethodManager imm = ((InputMethodManager) this.host.getUiActivity().getSystemService(
					"input_method"));
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

			int type = editText.getInputType();
			this.shiftDefault = false;
			this.primarySymbolPage = true;
			LogUtil.logd("cf", "inputtype=" + type + "#" + (type & InputType.TYPE_MASK_CLASS));
			// Number, phone and datetime fields open the symbol page. Text and every other class
			// open qwerty.
			switch (type & InputType.TYPE_MASK_CLASS) {
			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_PHONE:
			case InputType.TYPE_CLASS_DATETIME:
				showSymbolKeyboard();
				break;
			case InputType.TYPE_CLASS_TEXT:
				showQwertyKeyboard();
				break;
			default:
				showQwertyKeyboard();
			}
			// Each branch above sets currentKeyboard, so it is not null here.
			this.currentKeyboard.updateEnterKeyIcon(this.host.getUiActivity().getResources(),
					editText.getImeOptions());
			host.getUiHandler().postDelayed(new ShowKeyboardTask(this), 200);
		}
	}

	final void showSymbolKeyboard() {
		if (primarySymbolPage) {
			if (this.symbolKeyboard == null) {
				this.symbolKeyboard = new EnterKeyKeyboard(this.host.getUiActivity(), ResourceHelper.getXml(
						this.host.getUiActivity(), "ebpay_symbols"));
			}
			this.symbolKeyboard.setShifted(false);
			this.currentKeyboard = this.symbolKeyboard;

		} else {
			if (this.shiftedSymbolKeyboard == null) {
				this.shiftedSymbolKeyboard = new EnterKeyKeyboard(this.host.getUiActivity(),
						ResourceHelper.getXml(this.host.getUiActivity(), "ebpay_symbols_shift"));
			}
			this.shiftedSymbolKeyboard.setShifted(true);
			this.currentKeyboard = this.shiftedSymbolKeyboard;
		}

		List<Keyboard.Key> keys = this.currentKeyboard.getKeys();
		// 前十个键为数字键，按随机顺序排列
		int[] digits = shuffleDigits();
		// Only the first ten keys are changed. The code is the digit plus 48, its character code,
		// so 7 gets code 55, which is '7'.
		for (int i = 0; i < keys.size(); ++i) {
			if (i < 10) {
				keys.get(i).label = digits[i] + "";
				keys.get(i).codes[0] = digits[i] + 48;
			}
		}

		this.keyboardView.setKeyboard(this.currentKeyboard);
		LogUtil.logd("key with=" + (this.currentKeyboard.getKeys().get(0)).width + "#"
				+ this.keyboardView.getMeasuredWidth());
	}

	/**
	 * Builds a random permutation of 0-9. Each pass removes a random entry from the remaining list
	 * and stores it, filling from the last slot backwards. E.g. with 10 left, nextInt(10) picks
	 * digits[9]; with 1 left, nextInt(1) is 0.
	 */
	private int[] shuffleDigits() {
		int[] digits = new int[10];
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 10; ++i) {
			list.add(i);
		}
		Random random = new SecureRandom();
		int r = 10;
		for (int i = r; i > 0; --i) {
			int index = random.nextInt(i);
			Log.i("key", "i=" + i + "#ran len=" + list.size());
			digits[i - 1] = list.get(index);
			// index is an int, so this removes by position, not by value.
			list.remove(index);
		}
		return digits;
	}

	final void showQwertyKeyboard() {
		if (this.qwertyKeyboard == null) {
			this.qwertyKeyboard = new EnterKeyKeyboard(this.host.getUiActivity(), 
					ResourceHelper.getXml(this.host.getUiActivity(), "ebpay_qwerty"));
		}
		this.currentKeyboard = this.qwertyKeyboard;
		this.keyboardView.setShifted(this.shiftDefault);
		this.keyboardView.setKeyboard(this.currentKeyboard);
		LogUtil.logd("key with=" + (this.currentKeyboard.getKeys().get(0)).width + "#"
				+ this.keyboardView.getMeasuredWidth());
	}

	public void hideKeyboard() {
		Log.i("key", "hideCustomKeyboard");
		// Hides and disables the view. ShowKeyboardTask reverses both.
		this.keyboardView.setVisibility(View.GONE);
		this.keyboardView.setEnabled(false);
	}

	public boolean isSymbolChar(int key) {
		// Casts the code to a char first. 64 gives '@' and returns true. Negative codes such as
		// the delete code wrap to a high char that is not in the set, so they return false.
		return this.symbolChars.contains(String.valueOf((char) key));
	}

	final void sendKey(int keyCode) {
		LogUtil.logd("sendKey");
		View v = this.host.getUiActivity().getWindow().getCurrentFocus();
		// Returns unless the focused view's class is exactly SafeEditText.
		if ((v == null) || (v.getClass() == SafeEditText.class)) {
			SafeEditText et = (SafeEditText) v;
			if (et == null) {
				return;
			}
			Editable editable = et.getText();
			int start = et.getSelectionStart();
			// Fields with type 0 get the raw character inserted at the cursor. Other fields pass
			// it through checkInput, then replace their text with what SafePay returns.
			if (et.getmType() == 0) {
				editable.insert(start, Character.toString((char) keyCode));
			} else {
				if (et.checkInput(keyCode)) {
					et.setJniText(SafePay.getInstance().inputKeyboardChar(et.getmType(), (char) keyCode, et.getMaxLen()));
				}
			}
		}
	}

	final void toggleShift() {
		if (this.keyboardView == null) {
			return;
		}
		Keyboard current = this.keyboardView.getKeyboard();
		// On qwerty this flips shift. On the symbol pages it swaps between the two layouts, and
		// since showSymbolKeyboard runs again, the digits are reshuffled.
		if (this.qwertyKeyboard == current) {
			this.keyboardView.setShifted(this.shiftDefault || !this.keyboardView.isShifted());
		} else if (current == this.symbolKeyboard) {
			this.primarySymbolPage = false;
			showSymbolKeyboard();
		} else if (current == this.shiftedSymbolKeyboard) {
			this.primarySymbolPage = true;
			showSymbolKeyboard();
		}
	}

	final void sendKeyEvent(int keyCode) {
		try {
			// A down event followed by an up event is dispatched through the activity. Any
			// exception is swallowed, so a failed dispatch is silent.
			KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			this.host.getUiActivity().dispatchKeyEvent(eventDown);
			KeyEvent eventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			this.host.getUiActivity().dispatchKeyEvent(eventUp);
		} catch (Exception ignored) {
		}
	}

	private OnKeyboardActionListener keyListener = new KeyActionListener(this);
}
