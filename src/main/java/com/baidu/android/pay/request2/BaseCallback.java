package com.baidu.android.pay.request2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Base of the wallet requests that answer a screen's Handler. Each result is one Message: what is
 * the result code (-57344 done, -57345 the server refused, arg2 its code; the codes handleError
 * gives; or a server code the screens act on themselves), arg1 the request id, obj the text and
 * the data Bundle the parsed answer under "extra_pay_result".
 */
public abstract class BaseCallback implements com.baidu.android.pay.cache.ResultListener {

    /**
     * NetworkSender also uses this Context to reach the CacheManager.
     */
    protected final Context context;

    /** Where the results go; each request method sets it. */
    protected Handler handler;

    public BaseCallback(Context context) {
        this.context = context;
    }

    /**
     * Sends the failures every screen treats alike and says whether it did: no network or a
     * timeout (-57346), a failed download (-57361, with its text), an answer that could not be
     * read (-57348), and the server codes the screens switch on themselves (100015 wrong
     * password, 100018 password locked, 100035 and 100036 login needed), passed on as what.
     */
    protected boolean handleError(int reqId, ResRequest request, CacheException ex) {
        int code = ex.getErrorCode();
        switch (code) {
        case -8:
            sendResult(-57346, reqId, code, ex.getMessage());
            return true;
        case -5:
            sendResult(-57361, reqId, code, ex.getMessage());
            return true;
        case -2:
        case -9:
            sendResult(-57348, reqId, code, ex.getMessage());
            return true;
        case 100015:
        case 100018:
        case 100035:
        case 100036:
            // The server code is both what and arg2, so a screen can switch on it directly.
            sendResult(code, reqId, code, ex.getMessage());
            return true;
        default:
            // Nothing has been sent yet; the caller must report this failure itself.
            return false;
        }
    }

    /** Any other failure: -57345 with the server's code and text, unless handleError sent it. */
    protected void sendError(int reqId, ResRequest request, CacheException ex) {
        if (!handleError(reqId, request, ex)) {
            sendResult(-57345, reqId, ex.getErrorCode(), ex.getLocalizedMessage());
        }
    }

    /** Sends the answer read as the given type (-57344), or -57348 when it cannot be read. */
    protected void sendAnswer(int reqId, Object result, Class<?> type) {
        Object response = null;
        try {
            // If parsing fails, response stays null and the answer is reported as -57348 below.
            response = JsonUtil.fromJson((String) result, type);
        } catch (JSONException e) {
            LogUtil.d("answer of " + reqId + " is no " + type.getSimpleName() + ": " + e);
        }
        // instanceof is false for null as well. A failed parse and a type that is not Serializable
        // both end as -57348, because the Bundle can only carry Serializable.
        if (response instanceof Serializable) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_pay_result", (Serializable) response);
            sendResult(-57344, reqId, bundle);
        } else {
            sendResult(-57348, reqId, "");
        }
    }

    protected void sendResult(int what, int reqId, Bundle data) {
        // arg2 is 0 and obj is null; the answer travels only in the Bundle.
        Message msg = obtain(what, reqId, 0, null);
        if (msg != null) {
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    protected void sendResult(int what, int reqId, String text) {
        sendResult(what, reqId, 0, text);
    }

    protected void sendResult(int what, int reqId, int errCode, String text) {
        Message msg = obtain(what, reqId, errCode, text);
        if (msg != null) {
            handler.sendMessage(msg);
        }
    }

    private Message obtain(int what, int reqId, int errCode, String text) {
        // With no Handler set, the result is dropped without a trace. Both sendResult variants
        // then skip sending.
        if (handler == null) {
            return null;
        }
        // obtainMessage takes a Message from the pool and sets what, arg1, arg2 and obj in one
        // call.
        return handler.obtainMessage(what, reqId, errCode, text);
    }
}
