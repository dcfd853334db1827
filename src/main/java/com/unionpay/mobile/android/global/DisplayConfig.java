/*
 * Holds the pay page's sizes as public static, non-final ints. Any code may change a size at run
 * time, and every reader after that sees the new value. The private constructor keeps the class
 * from being instantiated.
 */
package com.unionpay.mobile.android.global;

/**
 * Pixel sizes shared by the pay page's views and widgets.
 */
public final class DisplayConfig {
	public static int padding = 10;
	public static int margin = 8;
	public static int sideMargin = 16;
	public static int itemMargin = 12;
	public static int itemPadding = 10;
	public static int titleMargin = 16;
	public static int valuePadding = 8;
	public static int labelLeftMargin = 8;
	public static int tipLeftMargin = 16;

	/**
	 * Heights of rows, the header, buttons and inputs, in the same pixel units as the margins
	 * above.
	 */
	public static int itemHeight = 72;
	public static int headerHeight = 80;
	public static int buttonHeight = 72;
	public static int buttonSpacing = 12;
	public static int inputHeight = 80;
	public static int editTextHeight = 64;
	public static int spinnerHeight = 72;

	public static int iconSize = 36;
	public static int drawableSize = 36;
	public static int clearIconHeight = 30;
	public static int separatorHeight = 36;
	public static int separatorMargin = 8;

	private DisplayConfig() {
	}
}
