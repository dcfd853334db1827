package com.baidu.android.pay.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.request2.NetworkSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Images of the wallet screens by URL, kept in memory once loaded. A miss starts one download
 * (through the CacheManager, which also keeps the file) however many views wait for the URL;
 * ImageCacheListener hands its end to dispatchResult, which tells every waiting listener.
 */
public final class ImageCache {

    public interface OnIconLoadCompleteListener {
        void onLoadComplete(String url, boolean success, Drawable iconDrawable);

        void onImageCachehit(ImageView view, Drawable drawable);
    }

    /**
     * Every image download is sent under this request id.
     */
    private static final int REQUEST_ID_IMAGE = 0xa100;

    private static final Map<String, Drawable> images = new HashMap<String, Drawable>();

    private static final Map<String, List<OnIconLoadCompleteListener>> waiting =
            new HashMap<String, List<OnIconLoadCompleteListener>>();

    private ImageCache() {
    }

    /**
     * Gives the image of url when it is in memory (after telling the listener of the hit), else
     * null; the listener then hears onLoadComplete when the download ends.
     */
    public static Drawable load(Context context, String url, ImageView view, OnIconLoadCompleteListener listener) {
        boolean start;
        // One lock guards both maps, so looking up a URL and joining its wait list cannot
        // interleave with dispatchResult.
        synchronized (ImageCache.class) {
            Drawable drawable = images.get(url);
            if (drawable != null) {
                if (listener != null) {
                    // A hit is reported inside the lock and nothing is downloaded.
                    listener.onImageCachehit(view, drawable);
                }
                return drawable;
            }
            List<OnIconLoadCompleteListener> listeners = waiting.get(url);
            // Only the first caller for a URL finds no list and starts the download; later callers
            // just join the list.
            start = listeners == null;
            if (start) {
                listeners = new ArrayList<OnIconLoadCompleteListener>();
                waiting.put(url, listeners);
            }
            // A null listener still marks the URL as loading, so no second download starts, but it
            // hears nothing.
            if (listener != null) {
                listeners.add(listener);
            }
        }
        // The request is sent outside the lock so the network call holds up no other lookup.
        if (start) {
            ResRequest request = PayRequests.buildImageRequest(url);
            // The URL is carried back to the listener so dispatchResult knows which wait list to
            // end.
            request.tag = url;
            NetworkSender.send(context, REQUEST_ID_IMAGE, request, new ImageCacheListener());
        }
        return null;
    }

    static void dispatchResult(BitmapDrawable drawable, String url, boolean success) {
        List<OnIconLoadCompleteListener> listeners;
        synchronized (ImageCache.class) {
            // A failed or empty load is not kept, so the next load of the URL downloads again.
            if (success && drawable != null) {
                images.put(url, drawable);
            }
            // Removing the list ends the wait, and a later miss starts a new download.
            listeners = waiting.remove(url);
        }
        // Listeners are told outside the lock, in the order they asked.
        if (listeners != null) {
            for (OnIconLoadCompleteListener listener : listeners) {
                listener.onLoadComplete(url, success, drawable);
            }
        }
    }
}
