package com.fentenix.interfaces.network;

import com.fentenix.interfaces.network.framwork.IABSParaser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parser of plain answers (Config.usePlainText): "data" holds the answer's JSON itself.
 */
class ABSPlaintParaser implements IABSParaser {

    /**
     * Never returns null, so a plain answer is never sent again; malformed data throws instead.
     */
    @Override
    public JSONObject paraser(String data) throws JSONException {
        return new JSONObject(data);
    }
}
