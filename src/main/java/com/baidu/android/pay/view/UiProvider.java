package com.baidu.android.pay.view;

import android.app.Activity;
import android.os.Handler;

/**
 * The screen a KeyboardController works in: its activity and the handler of its UI thread.
 */
public interface UiProvider {
	/**
	 * The activity whose UI thread runs the handler's posts.
	 */
	Activity getUiActivity();

	Handler getUiHandler();
}
