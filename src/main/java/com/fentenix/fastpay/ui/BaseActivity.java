/*
 * Base screen for the card-payment flow. It sets orientation from a stored preference, registers
 * each instance with a shared ActivityManager, and logs analytics event codes on create, back
 * press, leaving the app and confirmed exit. The code logged depends on whether the instance is an
 * InputBankCarNoActivity, an InputBankCarMoreInfoActivity or another subclass. Leaving the flow,
 * either through Back while payPending is true or by confirming the dialog, finishes every
 * registered activity and calls onCancel on BankCardFlow.listener. A HomeKeyMonitor is started in
 * onResume and stopped in onPause.
 */
package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fentenix.pay.BankCardFlow;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.HomeKeyMonitor;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity implements HomeKeyMonitor.OnHomePressedListener {
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * When true, Back leaves the whole flow and reports a cancel instead of the normal back
	 * handling. It starts false.
	 */
	protected boolean payPending = false;
	protected HomeKeyMonitor homeKeyMonitor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content view is set, so it runs here ahead of a subclass's
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences config = getSharedPreferences("fentenix_config", MODE_PRIVATE);
		// A missing key defaults to 1, which gives portrait; only a stored 0 selects landscape.
		int markLandscape = config.getInt("mark_landscape", 1);
		if (0 == markLandscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Registration is what lets finishOneKeyPay close every screen of the flow at once.
		ActivityManager.getInstance().addActivity(this);
		if ((this instanceof InputBankCarNoActivity)) {
			AnalyticsSession.trackEvent("010002", null);
		} else if ((this instanceof InputBankCarMoreInfoActivity)) {
			AnalyticsSession.trackEvent("010102", null);
		} else {
			AnalyticsSession.trackEvent("010202", null);
		}
	}

	public void finishOneKeyPay() {
		ActivityManager.getInstance().finishAllActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a payment pending: run the onKeyBack hook, close all flow screens, report cancel,
		// then return true so the default back handling does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.payPending)) {
			if ((this instanceof InputBankCarNoActivity)) {
				AnalyticsSession.trackEvent("010000", null);
			}
			onKeyBack();
			finishOneKeyPay();
			BankCardFlow.listener.onCancel();
			return true;
		}
		// Otherwise log the back event for this screen type and let Activity handle Back normally.
		if ((this instanceof InputBankCarNoActivity)) {
			AnalyticsSession.trackEvent("010000", null);
		} else if ((this instanceof InputBankCarMoreInfoActivity)) {
			AnalyticsSession.trackEvent("010100", null);
		} else {
			AnalyticsSession.trackEvent("010200", null);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onKeyBack() {
	}

	public void onKeyBackSure() {
	}

	public void onKeyBackCancle() {
	}

	@Override
	protected void onUserLeaveHint() {
		if ((this instanceof InputBankCarNoActivity)) {
			AnalyticsSession.trackEvent("010001", null);
		} else if ((this instanceof InputBankCarMoreInfoActivity)) {
			AnalyticsSession.trackEvent("010101", null);
		} else {
			AnalyticsSession.trackEvent("010201", null);
		}
		super.onUserLeaveHint();
	}

	@Override
	public void startActivity(Intent intent) {
		// OR-ing keeps the caller's flags and adds FLAG_ACTIVITY_NO_USER_ACTION, which stops
		// onUserLeaveHint on this activity. Because of that, opening a child screen is not logged
		// as the user leaving.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | intent.getFlags());
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | intent.getFlags());
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * source 0 logs the confirmed-exit event codes; any other value logs the same codes as a back
	 * press.
	 */
	public void showCancleDialog(final int source) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("支付未完成，是否退出?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				// The positive button closes the flow and reports the cancel before the event is
				// logged.
				dialog.dismiss();
				BaseActivity.this.finishOneKeyPay();
				BankCardFlow.listener.onCancel();
				if (source == 0) {
					if ((BaseActivity.this instanceof InputBankCarNoActivity)) {
						AnalyticsSession.trackEvent("010004", null);
					} else if ((BaseActivity.this instanceof InputBankCarMoreInfoActivity)) {
						AnalyticsSession.trackEvent("010104", null);
					} else {
						AnalyticsSession.trackEvent("010203", null);
					}
				} else {
					if ((BaseActivity.this instanceof InputBankCarNoActivity)) {
						AnalyticsSession.trackEvent("010000", null);
					} else if ((BaseActivity.this instanceof InputBankCarMoreInfoActivity)) {
						AnalyticsSession.trackEvent("010100", null);
					} else {
						AnalyticsSession.trackEvent("010200", null);
					}
				}
			}
		});
		builder.show();
	}

	public void showSoftKeyBoard(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// showSoftInput runs on the Timer's background thread 200 ms after focus is requested, not
		// on the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public final void run() {
				((InputMethodManager) editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
			}
		}, 200L);
	}

	public void closedSoftKeyBoard() {
		// With no focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		// A new monitor is built on every resume and stopped in onPause, so the two calls must
		// stay paired.
		this.homeKeyMonitor = new HomeKeyMonitor(this);
		this.homeKeyMonitor.setOnHomePressedListener(this);
		this.homeKeyMonitor.startWatch();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Depends on onResume having run first; before that homeKeyMonitor is null.
		this.homeKeyMonitor.stopWatch();
	}

	public void onHomePressed() {
	}

	public void onHomeLongPressed() {
	}
}
