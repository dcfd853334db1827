/*
 * Bundles one HTTP request for HttpRequest: the target URL, the JSON body, the listener for the
 * result, the request id, and whether the body is signed and AES-wrapped.
 */
package com.fentenix.sms.model;

import android.content.Context;
import android.provider.ContactsContract;

import com.fentenix.sms.callback.OnNetListener;

import java.util.Map;

import org.json.JSONObject;

public class NetRes {

    public String url;

    public JSONObject jsonObject;

    public OnNetListener onNetListener;

    public int requestId;

    public boolean secret;

    public Map map;

    public Context context;

    public String data;

    public ContactsContract.CommonDataKinds.Phone phone;

    /**
     * Sets only the five request fields; map, context, data and phone stay null unless they are
     * assigned directly.
     */
    public NetRes(String url, JSONObject jsonObject,
                  OnNetListener onNetListener, int requestId, boolean secret) {
        this.url = url;
        this.jsonObject = jsonObject;
        this.onNetListener = onNetListener;
        this.requestId = requestId;
        this.secret = secret;
    }


}
