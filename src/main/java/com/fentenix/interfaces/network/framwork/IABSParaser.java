package com.fentenix.interfaces.network.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "data" of a server answer into the answer's JSON. Null means the answer carried no
 * result for the caller (a new public key): the request is sent again.
 */
public interface IABSParaser {
    /**
     * Throw on malformed data; returning null would send the request again.
     */
    JSONObject paraser(String data) throws JSONException;
}
