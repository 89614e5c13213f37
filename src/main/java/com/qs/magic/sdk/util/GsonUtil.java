package com.qs.magic.sdk.util;

import com.google.gson.Gson;

/**
 * JSON to and from the bridge's beans.
 */
public class GsonUtil {
    /**
     * Gson can serve several threads at once, so one instance covers all calls.
     */
    private static final Gson GSON = new Gson();

    public static String GsonString(Object object) {
        return GSON.toJson(object);
    }

    /** Null for empty data; data that is not valid JSON throws JsonSyntaxException. */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
