package com.baidu.android.pay.net;

import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.ResultListener;
import com.baidu.android.pay.cache.exception.CacheException;

import java.io.IOException;

/**
 * Callback of a wallet request that wants the server's answer as it came. onSuccess gets the
 * answer text, whether the server did what was asked or refused it with its code (the caller reads
 * the code from the text); onFailure gets a request that brought no answer the server gave (no
 * network, a failed download, a body that is no answer); onFinish follows either. Override what
 * is needed.
 */
public class HttpCallbackAdapter implements ResultListener {

    public void onSuccess(String content) {
    }

    public void onFailure(IOException e) {
    }

    public void onFinish() {
    }

    /**
     * Final so subclasses override only the text-level methods. onFinish runs once after either
     * path, even when the override throws.
     */
    @Override
    public final void onSuccess(int id, ResRequest request, Object result) {
        try {
            // The result must be the answer text. Any other type throws ClassCastException, though
            // onFinish still runs.
            onSuccess((String) result);
        } finally {
            onFinish();
        }
    }

    @Override
    public final void onError(int id, ResRequest request, CacheException e) {
        try {
            // A refusal is an answer: it has a body and a code the server gave (not -2, an
            // unreadable body).
            if (e.getContent() != null && e.getErrorCode() != -2) {
                onSuccess(e.getContent());
            } else {
                // Wrapped so the callback gets an IOException with the cache error kept as its
                // cause.
                onFailure(new IOException(e.getMessage(), e));
            }
        } finally {
            onFinish();
        }
    }
}
