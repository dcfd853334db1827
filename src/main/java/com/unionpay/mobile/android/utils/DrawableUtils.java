package com.unionpay.mobile.android.utils;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Drawables built in code: list row backgrounds, rounded shapes and state lists.
 */
public final class DrawableUtils {
	/** Row background colours, normal and pressed. */
	private static final int ROW_NORMAL = -787971;
	private static final int ROW_PRESSED = -12607521;
	private static final int BORDER = 0xffb7cbe4;
	private static final float RADIUS = 10f;
	/** Corner bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left. */
	private static final int ALL_CORNERS = 15;

	private DrawableUtils() {
	}

	/**
	 * A state list that shows pressed while pressed and normal otherwise.
	 */
	public static Drawable pressedSelector(Drawable normal, Drawable pressed) {
		StateListDrawable sld = new StateListDrawable();
		// The first matching entry wins and the empty set matches every state, so pressed must be
		// added first.
		sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sld.addState(new int[] {}, normal);
		return sld;
	}

	/**
	 * A row background rounded on all four corners, in the normal or the pressed colour.
	 */
	public static Drawable roundBackground(boolean normal) {
		return cornerBackground(normal ? ROW_NORMAL : ROW_PRESSED, ALL_CORNERS);
	}

	/**
	 * A bordered row background whose corners named in cornerMask are rounded: 3 for the first
	 * row of a column, 12 for the last, 0 for one in the middle.
	 */
	public static Drawable cornerBackground(int color, int cornerMask) {
		// The cast holds because createShapeDrawable always returns a GradientDrawable.
		GradientDrawable gd = (GradientDrawable) createShapeDrawable(GradientDrawable.RECTANGLE,
				color, cornerMask, RADIUS, RADIUS, RADIUS, RADIUS);
		// A 1-pixel border; setStroke takes pixels, not dp.
		gd.setStroke(1, BORDER);
		return gd;
	}

	/**
	 * A filled GradientDrawable of the given shape type; each corner whose bit is set in position
	 * (1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left) gets its radius r0..r3.
	 */
	public static Drawable createShapeDrawable(int type, int color, int position, float r0,
			float r1, float r2, float r3) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(type);
		gd.setColor(color);
		float[] r = { r0, r1, r2, r3 };
		float[] radii = new float[8];
		// setCornerRadii wants x,y pairs top-left, top-right, bottom-right, bottom-left, so corner
		// i fills slots 2i and 2i+1. Position 3 rounds only the two top corners.
		for (int i = 0; i < 4; i++) {
			float v = (position & (1 << i)) != 0 ? r[i] : 0f;
			radii[2 * i] = v;
			radii[2 * i + 1] = v;
		}
		gd.setCornerRadii(radii);
		return gd;
	}

	/**
	 * A size x size rectangle painted in color; style is the ordinal of Paint.Style (0 fill, 1
	 * stroke, 2 fill and stroke).
	 */
	public static Drawable createDrawable(int style, int color, int size) {
		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		sd.getPaint().setColor(color);
		// style must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
		sd.getPaint().setStyle(Paint.Style.values()[style]);
		// The intrinsic size is what the drawable reports to layout.
		sd.setIntrinsicWidth(size);
		sd.setIntrinsicHeight(size);
		return sd;
	}

	/**
	 * A state list for a button; a null drawable leaves its state out. Disabled wins over pressed,
	 * pressed over focused, and normal is the default.
	 */
	public static Drawable createStateListDrawable(Drawable normal, Drawable pressed,
			Drawable focused, Drawable disabled) {
		StateListDrawable sld = new StateListDrawable();
		// Adding order sets precedence, as the first match wins; normal's empty set must come last
		// or it would hide every other state.
		if (disabled != null) {
			// A negated attribute matches when the state is absent, here when the view is
			// disabled.
			sld.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		}
		if (pressed != null) {
			sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (focused != null) {
			sld.addState(new int[] { android.R.attr.state_focused }, focused);
		}
		if (normal != null) {
			sld.addState(new int[] {}, normal);
		}
		return sld;
	}
}
