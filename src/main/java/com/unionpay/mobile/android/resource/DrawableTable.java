package com.unionpay.mobile.android.resource;

/**
 * Drawables built in code, indexed by id % 1000: 2000 ids are state lists of other ids (normal,
 * pressed, focused, disabled; -1 for none), 3000 ids rounded shapes, 4000 ids plain painted
 * squares. Ids 1000-1036 are images in res/drawable/data.bin.
 */
final class DrawableTable {
	private DrawableTable() {
	}

	/**
	 * One array shared by every unused id, so no row may be changed in place.
	 */
	private static final int[] NONE = { -1, -1, -1, -1 };

	/**
	 * Row k is id 2000 + k; its columns are normal, pressed, focused, disabled, in
	 * createStateListDrawable's order.
	 */
	static final int[][] stateListIds = {
			{ 1001, 1003, -1, -1 }, // 2000 clear button
			NONE, NONE, NONE, NONE, NONE, NONE, NONE,
			{ 3000, 3001, -1, 3002 }, // 2008 small button
			{ 3003, 3004, -1, 3002 }, // 2009 pay button
			NONE, NONE, NONE, NONE, NONE,
			{ 1013, 1014, 1014, 4000 }, // 2015 spinner background
	};

	// 3000: small button normal, pressed, any button disabled; pay button normal, pressed
	static final int[] shapeTypes = { 0, 0, 0, 0, 0 };
	/**
	 * Entry k of each 3000 array belongs to id 3000 + k, so the five arrays must stay the same
	 * length and in step.
	 */
	static final int[] shapeColors = { 0xff3c8dd2, 0xff1f5f99, 0xffb0b0b0, 0xffe8692c, 0xffb04816 };
	/**
	 * 15 sets all four corner bits, so every corner is rounded.
	 */
	static final int[] shapePositions = { 15, 15, 15, 15, 15 };
	static final float[][] shapeRadii = { { 8, 8, 8, 8 }, { 8, 8, 8, 8 }, { 8, 8, 8, 8 },
			{ 10, 10, 10, 10 }, { 10, 10, 10, 10 } };

	// 4000: read-only field background
	static final int[] drawableStyles = { 0 };
	/**
	 * Style 0 is Paint.Style fill, giving a solid 32 x 32 square.
	 */
	static final int[] drawableColors = { 0xffe6e6e6 };
	static final int[] drawableSizes = { 32 };
}
