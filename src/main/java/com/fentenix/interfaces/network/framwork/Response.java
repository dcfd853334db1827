package com.fentenix.interfaces.network.framwork;

import org.json.JSONObject;

/**
 * An answer of the pay server: the header (RetCode, ErrMsg ... at the top level) and what each
 * answer reads from its Body.
 */
public abstract class Response {

    /**
     * Every answer starts with an empty header, so a failed read still leaves one to query.
     */
    protected ABSHeader header = new ABSHeader();

    public ABSHeader getmHeader() {
        return header;
    }

    /**
     * Reads the answer's own part; json is the whole answer.
     */
    public abstract void bodyReadFrom(JSONObject json);

    /**
     * A new cls read from json: header first, then body. Null for a null json or a class that
     * cannot be made; if reading throws, the partly filled answer is returned.
     */
    public static <T extends Response> T decodeJson(Class<T> cls, JSONObject json) {
        if (json == null) {
            return null;
        }
        T rsp;
        try {
            rsp = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }
        try {
            // The header is read first, so a body failure still leaves RetCode and ErrMsg
            // readable.
            rsp.header.readFrom(json);
            rsp.bodyReadFrom(json);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return rsp;
    }
}
