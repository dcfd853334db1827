package com.fentenix.interfaces.network.framwork;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of the protocol (header or schema) that writes itself into, and reads itself from, a
 * JSON object. Schemas travel in intents, hence Serializable.
 */
public abstract class ABSIO implements Serializable {

    public abstract JSONObject writeTo(JSONObject jsonObj) throws JSONException;

    public abstract void readFrom(JSONObject jsonObj) throws JSONException;

    /**
     * A new cls (it needs a public no-arg constructor) read from json; null for a null json or a
     * class that cannot be made.
     */
    public static ABSIO decodeSchema(Class cls, JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ABSIO schema;
        try {
            // Only access and instantiation failures become null; readFrom failures below still
            // throw.
            schema = (ABSIO) cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }
        // A JSONException from readFrom reaches the caller, and the half-read schema is dropped.
        schema.readFrom(json);
        return schema;
    }

    /**
     * The array under key in body, each element read as a cls. The array has cls's own type, so
     * callers cast it to e.g. Paytype_Schema[]. Null when body has no such key.
     */
    public static Object[] decodeSchemaArray(Class cls, String key, JSONObject body) throws JSONException {
        if (body == null || !body.has(key)) {
            return null;
        }
        JSONArray items = body.getJSONArray(key);
        // The array's runtime type is cls[], which is why the caller's cast to Paytype_Schema[]
        // works; a plain Object[] would fail it.
        Object[] result = (Object[]) Array.newInstance(cls, items.length());
        for (int i = 0; i < items.length(); i++) {
            // An empty array gives an empty array, not null. A non-object element throws here.
            result[i] = decodeSchema(cls, items.getJSONObject(i));
        }
        return result;
    }
}
