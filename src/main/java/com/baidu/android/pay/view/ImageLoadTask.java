/*
 * Fetches a bitmap for a URL through the view's getImage on a background thread. Back on the UI
 * thread, onPostExecute sets it as the view's background. A null result leaves the current
 * background in place.
 */
package com.baidu.android.pay.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class ImageLoadTask extends AsyncTask<Void, Integer, Bitmap> {
	private final String url;
	final RemoteImageView view;

	ImageLoadTask(RemoteImageView view, String url) {
		super();
		this.view = view;
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return view.getImage(url);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		applyBitmap(result);
	}

	protected void applyBitmap(Bitmap result) {
		if (result != null) {
			Drawable bkgDrawable = new BitmapDrawable(result);
			view.setBackgroundDrawable(bkgDrawable);
		}
	}
};
