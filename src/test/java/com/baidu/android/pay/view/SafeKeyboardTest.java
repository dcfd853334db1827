/*
 * Drives the safe keyboard in two ways under Robolectric. The first uses a minimal Screen activity
 * that builds a number SafeEditText and a hidden KeyboardView in code, with a KeyboardController
 * over them. The second uses a bind form that WalletBindTest opens against a running
 * WalletServerStub. Every key press goes through press, which hands a code to the listener the
 * KeyboardView holds, so the controller's own key handling turns codes into text. Each test idles
 * the main looper for 200 ms after showing or focusing, and only then checks visibility.
 */
package com.baidu.android.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.ui.BindSecondCreditAcitvity;
import com.baidu.android.pay.ui.WalletBindTest;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The safe keyboard as AbstractPayActivity sets it up: a screen (UiProvider) with a KeyboardView
 * and a SafeEditText, a KeyboardController over them, keys pressed through the listener the
 * controller gave the KeyboardView.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardTest {

	/**
	 * Minimal activity that meets the UiProvider contract; field and keyboardView are only set in
	 * onCreate, so they are null until the activity has been created.
	 */
	public static class Screen extends Activity implements UiProvider {
		/**
		 * Bound to the main looper, so anything posted through getUiHandler runs only when
		 * ShadowLooper idles that looper.
		 */
		final Handler handler = new Handler(Looper.getMainLooper());
		SafeEditText field;
		KeyboardView keyboardView;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			field = new SafeEditText(this);
			field.setInputType(InputType.TYPE_CLASS_NUMBER);
			root.addView(field);
			keyboardView = new KeyboardView(this, null);
			keyboardView.setId(View.generateViewId());
			// Starts hidden, so the later isShowing check proves the controller made it visible.
			keyboardView.setVisibility(View.GONE);
			root.addView(keyboardView);
			setContentView(root);
		}

		@Override
		public Activity getUiActivity() {
			return this;
		}

		@Override
		public Handler getUiHandler() {
			return handler;
		}
	}

	/**
	 * KeyboardView does not expose its listener publicly, so reflection with setAccessible reads
	 * it; onKey gets the code plus a one-element codes array holding the same code.
	 */
	private static void press(KeyboardView view, int code) throws Exception {
		Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		m.setAccessible(true);
		((OnKeyboardActionListener) m.invoke(view)).onKey(code, new int[] { code });
	}

	@Test
	public void safeKeyboardShowsShuffledDigitsAndTypesIntoItsField() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().visible().get();
		KeyboardController keyboard = new KeyboardController(screen, screen.keyboardView.getId());
		screen.field.requestFocus();

		keyboard.showKeyboard(screen.field);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(keyboard.isShowing());

		// A number field opens the symbol page; its first ten keys are 0-9 in some order, each
		// key's code being its digit's char.
		List<Keyboard.Key> keys = screen.keyboardView.getKeyboard().getKeys();
		Set<String> digits = new HashSet<String>();
		for (int i = 0; i < 10; i++) {
			Keyboard.Key key = keys.get(i);
			// Label character and key code agree, so pressing '7' types the text "7".
			assertEquals(key.label.charAt(0), key.codes[0]);
			digits.add(key.label.toString());
		}
		// Ten distinct labels among ten keys means every digit appears exactly once, whatever the
		// shuffle.
		assertEquals(10, digits.size());

		press(screen.keyboardView, '7');
		press(screen.keyboardView, '3');
		assertEquals("73", screen.field.getText().toString());
		// -5 is Keyboard.KEYCODE_DELETE, which removes the last character: "73" becomes "7".
		press(screen.keyboardView, -5);
		assertEquals("7", screen.field.getText().toString());

		// Back on AbstractPayActivity hides the keyboard first.
		keyboard.hide();
		assertFalse(keyboard.isShowing());
	}

	@Test
	public void bindFormsSafeFieldGainingFocusShowsTheKeyboard() throws Exception {
		WalletServerStub server = WalletServerStub.start(new WalletServerStub.Settings());
		try {
			Activity form = WalletBindTest.bindForm(server, 1, BindSecondCreditAcitvity.class);
			SafeEditText cvv = (SafeEditText) form.findViewById(ResourceHelper.getId(form, "ebpay_cvv2_id"));
			KeyboardView keyboardView = (KeyboardView) form.findViewById(ResourceHelper.getId(form, "keyboardview"));
			cvv.requestFocus();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			assertEquals(View.VISIBLE, keyboardView.getVisibility());
			// Takes whichever key comes first on the page shown, so the check holds for any
			// shuffled order: pressing its code must type its label.
			Keyboard.Key key = keyboardView.getKeyboard().getKeys().get(0);
			press(keyboardView, key.codes[0]);
			assertEquals(key.label.toString(), cvv.getText().toString());
		} finally {
			server.stop();
		}
	}
}
