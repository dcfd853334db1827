/*
 * Turns a content URI for a cached resource into the object callers use: text for api requests, a
 * Drawable for image requests, and the URI itself for anything else. Both readers open the URI
 * through the ContentResolver, log failures, close their streams in finally blocks, and return
 * null when reading fails.
 */
package com.baidu.android.pay.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.ResourceLoader;
import com.baidu.android.pay.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 把拿到的资源文件适配一下
 */
public class UriResourceLoader implements ResourceLoader {

	private static final String TAG = UriResourceLoader.class.getSimpleName();
	
	private Drawable loadDrawable(Context context, Uri uri) {
	    
		Drawable drawable = null; 

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four and drops alpha, halving bitmap
		// memory.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			drawable = new BitmapDrawable(BitmapFactory.decodeStream(is, null, options));

		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, "file not found error when create Drawable from URI=" + uri, e);
		} catch (Exception e) {
			LogUtil.e(TAG, "Do retry, after unknow error when create Drawable from URI=" + uri, e);
			
			// The retry decodes from the same stream object rather than reopening the URI.
			try {
				drawable = new BitmapDrawable(BitmapFactory.decodeStream(is, null, options));
			} catch (Exception e2) {
				LogUtil.e(TAG, "Failed. Unknow error when create Drawable from URI=" + uri, e);
			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return drawable;
	}
	
	private String loadText(Context context, Uri uri) {

		String text = null;
		InputStream is = null;
		BufferedReader bufReader = null;
		
		try {

			StringBuffer content = new StringBuffer();
			String line = "";
			is = context.getContentResolver().openInputStream(uri);
			bufReader = new BufferedReader(new InputStreamReader(is));
			while ((line = bufReader.readLine()) != null) {
				// Lines are joined with no separator, so "a\nb" becomes "ab"; the reader uses the
				// platform default charset.
				content.append(line);
			}

			text = content.toString();

		} catch (FileNotFoundException e) {
			Log.e(TAG, "file not found error when get api data from URI=" + uri, e);
		} catch (Exception e) {
			Log.e(TAG, "Translate to JSONObject failed.", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception e) {
				}
			}
		}

		return text;
	}
    
	@Override
	public Object load(Context context, ResRequest req, Uri uri) {
	    
	    ResType resType = null;
	    if (req != null) resType = req.resType;
	    
		// A null argument, or a type other than api and image, falls through to return the URI
		// unchanged.
		if (context != null && resType != null && uri != null) {
			switch (resType) {
			case api:
				return loadText(context, uri);
			case image:
				return loadDrawable(context, uri);
			}
		}

		return uri;
	}
}
