/*
 * Centres a small indeterminate progress wheel and a grey 16sp label side by side in a horizontal
 * row; the text is fixed when the view is built.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress wheel with a text beside it, shown while a page loads.
 */
public final class LoadingIndicator extends LinearLayout {
	public LoadingIndicator(Context context, String text) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView label = new TextView(context);
		label.setText(text);
		label.setTextSize(16f);
		label.setTextColor(0xff666666);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The gap between wheel and label is 10 raw pixels, not scaled by screen density.
		lp.leftMargin = 10;
		addView(label, lp);
	}
}
