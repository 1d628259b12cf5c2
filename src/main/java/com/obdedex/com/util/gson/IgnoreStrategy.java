/*
 * Gson exclusion rule: a field whose name starts with an underscore or that is marked GsonIgnore
 * is skipped. Every JSONObject or JSONArray value is skipped too, so those types never pass
 * through Gson.
 */
package com.obdedex.com.util.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import org.json.JSONArray;
import org.json.JSONObject;

public class IgnoreStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getName().startsWith("_") || f.getAnnotation(GsonIgnore.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz == JSONObject.class || clazz == JSONArray.class;
    }
}
