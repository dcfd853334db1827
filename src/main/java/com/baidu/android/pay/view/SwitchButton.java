/*
 * An on/off switch that reports only real changes of state to its single listener.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch that tells its OnSwitchCheckedListener each change of state.
 */
public class SwitchButton extends CompoundButton {

	private OnSwitchCheckedListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		// The state is compared before super.setChecked changes it, so setting the same value
		// again calls no listener.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed && listener != null) {
			listener.onSwitchChecked(this, checked);
		}
	}
}
