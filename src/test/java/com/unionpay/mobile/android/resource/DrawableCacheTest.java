/*
 * Checks that DrawableCache, obtained through getInstance, builds drawables from numeric ids:
 * bitmaps scaled to fixed sizes, and state lists whose states resolve to set colours. setUp clears
 * the cache before fetching it again, so each test starts with nothing cached.
 */
package com.unionpay.mobile.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {
	private DrawableCache cache;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		DrawableCache.getInstance(app).clear();
		cache = DrawableCache.getInstance(app);
	}

	private static Bitmap bitmap(Drawable d) {
		return ((BitmapDrawable) d).getBitmap();
	}

	@Test
	public void servesAndScalesTheImagesOfTheDataFile() {
		Drawable box = cache.getDrawable(1013);
		// The expected sizes and pixel colours are the ones the cache produces for these ids.
		assertEquals(32, bitmap(box).getWidth());
		Bitmap separator = bitmap(cache.getDrawable(1012));
		assertEquals(2, separator.getWidth());
		assertEquals(32, separator.getHeight());
		assertEquals(0xffb7cbe4, separator.getPixel(0, 0));

		Drawable again = cache.getDrawable(1013);
		// Each call returns a new Drawable that shares the cached ConstantState, so bounds or
		// alpha set on one do not change the other while the bitmap is shared.
		assertNotSame(box, again);
		assertSame(box.getConstantState(), again.getConstantState());

		// With both width and height given, the bitmap takes that height.
		assertEquals(20, bitmap(cache.loadDrawable(1017, 20, 20)).getHeight());
		// with only a height the width keeps the aspect ratio
		Bitmap icon = bitmap(cache.loadDrawable(1015, -1, 16));
		assertEquals(16, icon.getWidth());
		// A height of 16 gives 16 by 16, so with the aspect ratio kept, this image's source is
		// square.
		assertEquals(16, icon.getHeight());
	}

	@Test
	public void buildsButtonStatesFromTheTable() {
		Drawable pay = cache.getDrawable(2009);
		// This id resolves to one colour when enabled and to grey when no state is set.
		pay.setState(new int[] { android.R.attr.state_enabled });
		assertEquals(0xffe8692c, ((GradientDrawable) pay.getCurrent()).getColor().getDefaultColor());
		pay.setState(new int[] {});
		assertEquals(0xffb0b0b0, ((GradientDrawable) pay.getCurrent()).getColor().getDefaultColor());

		Drawable spinner = cache.getDrawable(2015);
		// Enabled and pressed together select a bitmap whose first pixel has the checked colour.
		spinner.setState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed });
		assertEquals(0xff3c8dd2, bitmap(spinner.getCurrent()).getPixel(0, 0));
	}
}
