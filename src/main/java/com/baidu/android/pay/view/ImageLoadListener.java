/*
 * Image-cache callback that puts a loaded drawable on its RemoteImageView. A null drawable leaves
 * the view unchanged whatever the success flag says. Cache-hit notifications are ignored here.
 */
package com.baidu.android.pay.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.android.pay.util.ImageCache.OnIconLoadCompleteListener;

class ImageLoadListener implements OnIconLoadCompleteListener {
	final RemoteImageView view;

	ImageLoadListener(RemoteImageView view) {
		this.view = view;
	}

	@Override
	public void onLoadComplete(String url, boolean success, Drawable iconDrawable) {
		if (iconDrawable != null) {
			view.setImageDrawable(iconDrawable);
		}
	}

	@Override
	public void onImageCachehit(ImageView view, Drawable drawable) {
	}
}
