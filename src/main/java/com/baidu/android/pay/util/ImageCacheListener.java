/*
 * Forwards the outcome of each cache request to ImageCache.dispatchResult, keyed by the request's
 * tag. Errors pass a null drawable and false; successes pass the loaded drawable and true.
 */
package com.baidu.android.pay.util;

import android.graphics.drawable.BitmapDrawable;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.ResultListener;

class ImageCacheListener implements ResultListener {

    @Override
    public void onError(int reqCode, ResRequest request, CacheException exception) {
        ImageCache.dispatchResult(null, (String) request.tag, false);
    }

    @Override
    public void onSuccess(int reqCode, ResRequest request, Object result) {
        // The tag must be a String and the result a BitmapDrawable, or the casts throw
        // ClassCastException.
        ImageCache.dispatchResult((BitmapDrawable) result, (String) request.tag, true);
    }

}
