/*
 * Loads drawables by integer id and caches each result's constant state behind a weak reference,
 * so a repeated id gets a fresh drawable that shares that state. The thousands digit of an id
 * picks the builder. The 3000, 4000 and 2000 groups are assembled from DrawableTable entries; the
 * 2000 group loads four further ids recursively. Other ids, or a null build, read a bitmap from
 * the bundled data.bin. One static instance owns the cache, and clear() recycles cached bitmaps
 * and drops that instance.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mobile.android.utils.DrawableUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public final class DrawableCache {
	/**
	 * Keys are autoboxed ids. An entry whose state has been collected is removed lazily, on its
	 * next lookup.
	 */
	private HashMap cache = new HashMap();
	private Context context = null;
	private static DrawableCache instance = null;

	/**
	 * The context from the first call is kept until clear(). Later calls ignore their argument.
	 */
	public static DrawableCache getInstance(Context ctx) {
		if (instance == null) {
			instance = new DrawableCache(ctx);
		}

		return instance;
	}

	private DrawableCache(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Only a BitmapDrawable gets the repeat/mirror tiling and dithering. A null or any other
	 * drawable type is returned unchanged.
	 */
	public final Drawable getTiledDrawable() {
		Drawable dr = loadDrawable(1036, -1, -1);

		if (dr == null || !(dr instanceof BitmapDrawable)) {
			return dr;
		}

		BitmapDrawable bmd = (BitmapDrawable) dr;
		bmd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
		bmd.setDither(true);

		return bmd;
	}

	public final Drawable getDrawable(int resId) {
		return loadDrawable(resId, -1, -1);
	}

	public final Drawable loadDrawable(int resId) {
		return getDrawable(resId);
	}

	/**
	 * A w or h of -1 means that dimension is not forced. A negative id yields null without
	 * touching the cache.
	 */
	public final Drawable loadDrawable(int resId, int w, int h) {
		if (resId < 0) {
			return null;
		}

		WeakReference wdr = (WeakReference) cache.get(resId);
		if (wdr != null) {
			Drawable.ConstantState cs = (Drawable.ConstantState) wdr.get();
			if (cs != null) {
				return cs.newDrawable();
			} else {
				cache.remove(resId);
			}
		}

		// For example, 3012 gives type 3000 and index 12. Any id below 1000 gives type 0 and goes
		// straight to data.bin.
		int type = (resId / 1000) * 1000;
		int index = (resId - type) % 1000;

		Drawable dr = null;

		switch (type) {
		case 3000:
			dr = DrawableUtils.createShapeDrawable(DrawableTable.shapeTypes[index], DrawableTable.shapeColors[index], DrawableTable.shapePositions[index],
					DrawableTable.shapeRadii[index][0], DrawableTable.shapeRadii[index][1], DrawableTable.shapeRadii[index][2],
					DrawableTable.shapeRadii[index][3]);
			break;
		case 4000:
			dr = DrawableUtils.createDrawable(DrawableTable.drawableStyles[index], DrawableTable.drawableColors[index], DrawableTable.drawableSizes[index]);
			break;
		case 2000:
			dr = DrawableUtils.createStateListDrawable(loadDrawable(DrawableTable.stateListIds[index][0], w, h),
					loadDrawable(DrawableTable.stateListIds[index][1], w, h),
					loadDrawable(DrawableTable.stateListIds[index][2], w, h),
					loadDrawable(DrawableTable.stateListIds[index][3], w, h));
			break;
		default:
			break;
		}

		// data.bin starts with 8-byte entries, two ints each (offset, size), where entry k belongs
		// to id 1000+k. Id 1005 skips 40 bytes and reads the ints at bytes 40 to 47.
		if (dr == null) {
			ClassLoader loader = ResourceAnchor.class.getClassLoader();
		    java.io.InputStream is = loader.getResourceAsStream("res/drawable/data.bin");
		    DataInputStream dis = new DataInputStream(is);
		    boolean ok = false;
		    try {
		    	int dx = resId - 1000;
		    	long total = 8 * dx;
		    	long c = 0;
		    	// skip may consume fewer bytes than asked, so the loop repeats with the remainder
		    	// until the full distance is covered.
		    	do {
		    		c = dis.skip(total);
			    	if (c < total) {
			    		total -= c;
			    		continue;
			    	}
			    	
			    	break;
		    	} while (true);
		    	
		    	int b_offset = dis.readInt();
		    	int b_size = dis.readInt();
		    	
		    	// The stream now sits at 8*dx+8, so this distance lands exactly on b_offset,
		    	// measured from the start of the file. With dx 5 and an offset of 300, it skips
		    	// 252.
		    	total = b_offset - (8 * dx + 8);
		    	c = 0;
		    	do {
		    		c = dis.skip(total);
			    	if (c < total) {
			    		total -= c;
			    		continue;
			    	}
			    	
			    	break;
		    	} while (true);
		    	
		    	dis.mark(b_size);
		    	Bitmap bmp = BitmapFactory.decodeStream(dis);
		    	
		    	Rect padding = new Rect();
		    	// Plain bitmaps are scaled; nine-patches never are. For a 200x100 bitmap with only
		    	// h=50, bili is 2.0 and the width becomes 100. With only w=50, the height becomes
		    	// 25.
		    	if (null == bmp.getNinePatchChunk()) {
		    		if (-1 != h && -1 != w) {
		    			Bitmap tmp = Bitmap.createScaledBitmap(bmp, w, h, true);
			    		// createScaledBitmap can hand back the source when the size already
			    		// matches. The source is recycled only when a new bitmap was made.
			    		if (tmp != bmp) {
			    			bmp.recycle();
			    			bmp = null;
			    		}
			    		
			    		dr = new BitmapDrawable(context.getResources(), tmp);
		    		} else if (-1 != h && -1 == w) {
		    			float bili = ((float)bmp.getWidth()) / bmp.getHeight();
		    			int width = (int)(bili * h);
		    			Bitmap tmp = Bitmap.createScaledBitmap(bmp, width, h, true);
			    		if (tmp != bmp) {
			    			bmp.recycle();
			    			bmp = null;
			    		}
			    		
			    		dr = new BitmapDrawable(context.getResources(), tmp);
		    		} else if (-1 != w && -1 == h) {
		    			float bili = ((float)bmp.getHeight()) / bmp.getWidth();
		    			int height = (int)(bili * w);
		    			Bitmap tmp = Bitmap.createScaledBitmap(bmp, w, height, true);
			    		if (tmp != bmp) {
			    			bmp.recycle();
			    			bmp = null;
			    		}
			    		
			    		dr = new BitmapDrawable(context.getResources(), tmp);
		    		} else {
		    			dr = new BitmapDrawable(context.getResources(), bmp);
		    		}
		    	} else {
		    		dr = new NinePatchDrawable(context.getResources(), bmp, bmp.getNinePatchChunk(), padding, null);
		    	}
		    	
		    	dis.close();
		        is.close();
		    	ok = true;
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } finally {
		    	// After an IOException, dr stays null, so nothing is cached and the caller gets
		    	// null.
		    	if (!ok)
		    		dr = null;
		    }
		}

		if (dr != null) {
			// Later hits call newDrawable on this state instead of decoding again.
			cache.put(resId, new WeakReference(dr.getConstantState()));
		}

		return dr;
	}

	/**
	 * Cached bitmaps are shared with drawables already handed out, so those drawables must not be
	 * drawn after this call. The next getInstance builds a new, empty cache.
	 */
	public final void clear() {
		Iterator it = cache.values().iterator();

		while (it.hasNext()) {
			WeakReference wr = (WeakReference) it.next();
			Drawable.ConstantState cs = (Drawable.ConstantState) wr.get();
			if (cs == null) {
				continue;
			}

			Drawable dr = cs.newDrawable();
			if (dr instanceof BitmapDrawable) {
				((BitmapDrawable) dr).getBitmap().recycle();
			}
		}

		cache.clear();

		instance = null;
	}
}
