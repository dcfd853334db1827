/*
 * Base for the SDK's activities. When created, each one picks its orientation from a saved
 * preference, registers with ActivityManager and installs a shared crash handler. A HomeKeyMonitor
 * runs only between resume and pause and reports home presses to no-op hooks that subclasses may
 * override. Helpers show and hide the soft keyboard, show a centered toast and tear down the whole
 * flow.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.stats.trace.StatManager;
import com.fentenix.utils.HomeKeyMonitor;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity implements
		HomeKeyMonitor.LifecycleCallback {

	protected HomeKeyMonitor homeKeyMonitor;
	PreferencesHelper preferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences preferences = getSharedPreferences("fentenix_config",
				Context.MODE_PRIVATE);
		// A stored 0 requests landscape; any other value, including the default 1 when the key is
		// missing, requests portrait.
		int lan_orientation = preferences.getInt("mark_landscape", 1);
		if (lan_orientation == 0) {// 横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		preferencesHelper = new PreferencesHelper(this);

		ActivityManager.getInstance().addActivity(this);
		if (ActivityManager.listActivity != null) {
			ActivityManager.listActivity.add(this);
		}

		// getInstance returns one shared handler, so each activity's onCreate reinstalls the same
		// object instead of chaining new ones.
		Thread.setDefaultUncaughtExceptionHandler(UnCatchExceptionHandler
				.getInstance());
	}

	@Override
	protected void onResume() {
		// A fresh monitor is made on each resume and stopped in onPause, which the activity
		// lifecycle calls only after onResume.
		homeKeyMonitor = new HomeKeyMonitor(this);
		homeKeyMonitor.setCallback(this);
		homeKeyMonitor.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		homeKeyMonitor.stop();
	}

	@Override
	public void onHomePressed() {
	}

	@Override
	public void onHomeLongPressed() {
	}

	/**
	 * Uploads stats before finishing every registered activity, then clears the account cache, the
	 * view cache and the cashier state.
	 */
	public void finishFullPyaHub() {
		StatManager.requestUpload();
		ActivityManager.getInstance().finishAllActivity();
		AccountCacheHelper.getInstance().destroy();
		ViewInfoCache.destroy();
		Cashier.destroy();
	}

	public void showSoftKeyBoard(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		/** 延时弹出软键盘 **/
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		};
		timer.schedule(task, 200);

	}

	public void closedSoftKeyBoard() {
		// 隐藏键盘
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/***
	 * 居中消息提示
	 * 
	 * @param msg
	 */
	public void showToastAtCenter(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
