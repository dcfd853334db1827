package com.baidu.android.pay.view;

/**
 * Callback that reports a SwitchButton together with its new checked state.
 */
public interface OnSwitchCheckedListener {
	public void onSwitchChecked(SwitchButton view, boolean isChecked);
}
