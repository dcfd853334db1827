package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * An error answer, {"RetCode":..,"ErrMsg":..} (from the server, or built by the client when the
 * network fails): all it holds is its header.
 */
public class ErrorRsp extends Response {

    /**
     * decodeJson needs this public no-arg constructor.
     */
    public ErrorRsp() {
    }

    @Override
    public void bodyReadFrom(JSONObject json) {
        try {
            // decodeJson has read the header already, so this reads it a second time.
            header.readFrom(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
