package com.baidu.android.pay.util;

import android.os.Looper;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * First interceptor of every EbpayHttpClient request: a request is refused on the main thread,
 * where a blocking call would freeze the UI.
 */
class HeaderInterceptor implements HttpRequestInterceptor {

    @Override
    public void process(HttpRequest request, HttpContext context) {
        Looper looper = Looper.myLooper();
        // A thread with no looper, or its own looper, may go on; only the main looper's thread is
        // refused.
        if (looper != null && looper == Looper.getMainLooper()) {
            // The exception is thrown before the request is sent, so nothing goes out.
            throw new RuntimeException("This thread forbids HTTP requests");
        }
    }
}
