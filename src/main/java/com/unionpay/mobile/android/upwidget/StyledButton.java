/*
 * Builds centred, clickable, focusable text buttons whose background is a two-state selector: the
 * pressed drawable while touched, the normal one otherwise. Buttons come only from create, which
 * also sets the text colour and the minimum height from DisplayConfig.
 */
package com.unionpay.mobile.android.upwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.utils.DrawableUtils;

/**
 * A clickable label on a background that switches to its pressed image while touched.
 */
public final class StyledButton extends TextView {

	/**
	 * Private, so every instance goes through create and gets its background and styling.
	 */
	private StyledButton(Context context) {
		super(context);
	}

	public static StyledButton create(Context context, Drawable normal, Drawable pressed) {
		StyledButton button = new StyledButton(context);
		button.setBackgroundDrawable(DrawableUtils.pressedSelector(normal, pressed));
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xff004989);
		button.setMinHeight(DisplayConfig.buttonHeight);
		button.setClickable(true);
		button.setFocusable(true);
		return button;
	}

	public void setLabel(String label) {
		setText(label);
	}

	/** The size in scaled pixels. */
	public void setLabelTextSize(float size) {
		setTextSize(size);
	}
}
