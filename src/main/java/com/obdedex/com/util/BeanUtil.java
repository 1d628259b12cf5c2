package com.obdedex.com.util;

import org.json.JSONObject;

import java.util.Map;

/** The name callers use for {@link ObjectUtil}'s field helpers. */
public class BeanUtil extends ObjectUtil {

    /** The object's fields as JSON text, for logs. */
    public static String toJson(Object obj, boolean withStatic) {
        Map<String, Object> map = toMap(obj, withStatic);
        return map == null ? String.valueOf(obj) : new JSONObject(map).toString();
    }

    public static boolean sameFields(Object a, Object b) {
        return eq(a, b);
    }
}
