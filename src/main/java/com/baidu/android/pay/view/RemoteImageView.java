package com.baidu.android.pay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.android.pay.util.ImageCache;
import com.baidu.android.pay.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView showing an image from the wallet server, through ImageCache.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image at url: at once when ImageCache has it, else when its download ends.
	 */
	public void setImageUrl(String url) {
		// A null drawable leaves the image the view already shows.
		Drawable drawable = ImageCache.load(getContext(), url, this, new ImageLoadListener(this));
		if (drawable != null) {
			setImageDrawable(drawable);
		}
	}

	/**
	 * The bitmap at url, read on the calling thread (ImageLoadTask's background thread). Null when
	 * it cannot be read.
	 */
	public Bitmap getImage(String url) {
		// This does network I/O, which Android refuses on the main thread.
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream gives null for data that is not an image, so null covers that case
				// as well.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed whether decoding works or throws.
				in.close();
			}
		} catch (IOException e) {
			LogUtil.w("RemoteImageView", "cannot read " + url + ": " + e);
			return null;
		}
	}
}
