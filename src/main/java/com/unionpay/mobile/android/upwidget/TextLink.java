package com.unionpay.mobile.android.upwidget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;

/**
 * Underlined text that reads as a link; the caller sets what a click opens.
 */
public final class TextLink extends TextView {

	private TextLink(Context context) {
		super(context);
	}

	/**
	 * A non-null icon is drawn after the text.
	 */
	public static TextLink create(Context context, Drawable icon) {
		TextLink link = new TextLink(context);
		link.setTextSize(15f);
		link.setTextColor(0xff1d86c1);
		// ORs the underline in, keeping the paint's other flags.
		link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		link.setGravity(Gravity.CENTER_VERTICAL);
		if (icon != null) {
			// setCompoundDrawables draws with the bounds already set, so they must be set first.
			icon.setBounds(0, 0, DisplayConfig.iconSize, DisplayConfig.iconSize);
			link.setCompoundDrawables(null, null, icon, null);
			link.setCompoundDrawablePadding(DisplayConfig.margin);
		}
		// Clickable so the click listener the caller sets gets the taps.
		link.setClickable(true);
		return link;
	}

	public void setLabel(String label) {
		setText(label);
	}
}
