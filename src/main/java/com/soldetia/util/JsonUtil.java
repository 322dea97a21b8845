package com.soldetia.util;

import com.google.gson.Gson;

/**
 * JSON to object with Gson, which also fills the address beans' inner classes.
 */
public class JsonUtil {

    /**
     * The object json describes, null for empty text.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
