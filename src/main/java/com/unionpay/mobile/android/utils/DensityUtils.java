package com.unionpay.mobile.android.utils;

import android.content.Context;

public final class DensityUtils {
	private DensityUtils() {
	}

	/**
	 * Converts density-independent pixels to pixels of the context's screen, rounded.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dp * density + 0.5f);
	}
}
