package com.baidu.android.pay.util;

import com.baidu.android.pay.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a JSON object text onto a bean of the given class through JsonBeanMapper.
 */
public final class JsonUtil {

    /** Prints the mapper's skipped-field traces when set. */
    static final boolean DEBUG = Constants.DEBUG;

    private JsonUtil() {
    }

    public static Object fromJson(String json, Class<?> clazz) throws JSONException {
        // Text that is not one JSON object throws JSONException before any mapping.
        return JsonBeanMapper.parseJsonObject(new JSONObject(json), clazz);
    }
}
