package com.fentenix.net;

import org.json.JSONObject;

/**
 * this interface is used to receive a result(json format) from server
 */
public interface ResponseCallback {
    public void onPreExecute();
    public void onPostExeute(JSONObject result);
    /**
     * Receives either a server RetCode JSON or a locally built one.
     */
    public void onError(JSONObject error);
    public void dismissPD();
}
