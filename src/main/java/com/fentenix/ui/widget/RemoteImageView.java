/*
 * setImage starts one AsyncTask per call. doInBackground opens the URL with 10-second connect and
 * read timeouts and decodes the body into a Bitmap off the UI thread. It logs and returns null on
 * a non-200 status or on any exception. onPostExecute runs on the UI thread: it sets the bitmap
 * and shows the container, or hides the container on null.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fentenix.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows an image loaded from a URL. The given container is shown once the image
 * is there, and hidden when it cannot be loaded.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String url, View container) {
		new ImageLoadTask(url, container).execute();
	}

	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final View container;

		ImageLoadTask(String url, View container) {
			this.url = url;
			this.container = container;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Only 200 counts as success; any other status, 204 or 404 alike, is logged and
				// ends as no image.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Logger.error("RemoteImageView", "image " + url + ": HTTP " + conn.getResponseCode());
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					// decodeStream answers null for bytes it cannot decode, which onPostExecute
					// treats the same as a failed download.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Logger.error("RemoteImageView", "image " + url + ": " + e);
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				setImageBitmap(bitmap);
				container.setVisibility(View.VISIBLE);
			} else {
				container.setVisibility(View.GONE);
			}
		}
	}
}
