package com.baidu.android.pay.request2;

import android.content.Context;

import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.ResultListener;
import com.baidu.android.pay.cache.impl.RequestParamsBuilder;
import com.baidu.android.pay.cache.impl.UriResourceLoader;

/**
 * Hands wallet requests to the CacheManager. The manager gets its loader (answers to text,
 * images to drawables) and its listener (the common request parameters) before the first load.
 */
public final class NetworkSender {

    /**
     * Guarded by the class lock; it is set once per process.
     */
    private static boolean prepared;

    private NetworkSender() {
    }

    public static void send(Context context, int id, ResRequest request, ResultListener listener) {
        CacheManager manager = CacheManager.getInstance(context);
        // The lock ensures the loader and listener are set exactly once, even when sends race. The
        // load itself runs outside the lock.
        synchronized (NetworkSender.class) {
            if (!prepared) {
                manager.setLoader(new UriResourceLoader());
                manager.setListener(new RequestParamsBuilder());
                prepared = true;
            }
        }
        // Every path prepares the manager before this call, so no request reaches it without its
        // loader.
        manager.load(id, request, listener);
    }

    /** Sends a request whose answer goes to the callback (and on to its Handler). */
    public static void send(int id, ResRequest request, BaseCallback callback) {
        // Uses the callback's own Context to reach the CacheManager.
        send(callback.context, id, request, callback);
    }
}
