/*
 * Runnable posted by KeyboardController.showKeyboard that makes the keyboard view visible and
 * enabled, undoing what hideKeyboard set.
 */
package com.baidu.android.pay.view;

import android.view.View;

class ShowKeyboardTask implements Runnable {
	final KeyboardController controller;

	ShowKeyboardTask(KeyboardController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.keyboardView.setVisibility(View.VISIBLE);
		this.controller.keyboardView.setEnabled(true);
	}
}
