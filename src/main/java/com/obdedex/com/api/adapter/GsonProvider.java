/*
 * Builds one shared Gson instance when the class loads. It registers the lenient number, boolean
 * and string adapters and applies JsonExclusionStrategy to filter fields. Callers get that same
 * instance through getGson, so every parse that goes through it treats "" and "null" as zero or
 * false in the same way.
 */
package com.obdedex.com.api.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.util.annotation.JsonExclusionStrategy;

public class GsonProvider {

    /**
     * Gson matches adapters to exact types, so each of int, float, long, double and boolean is
     * registered once for the boxed class and once for the primitive TYPE. Without both, a field
     * declared int would skip the lenient parsing. String has no primitive form, so it needs only
     * one entry.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerAdapter())
            .registerTypeAdapter(Integer.TYPE, new IntegerAdapter())
            .registerTypeAdapter(Float.class, new FloatAdapter())
            .registerTypeAdapter(Float.TYPE, new FloatAdapter())
            .registerTypeAdapter(Long.class, new LongAdapter())
            .registerTypeAdapter(Long.TYPE, new LongAdapter())
            .registerTypeAdapter(Double.class, new DoubleAdapter())
            .registerTypeAdapter(Double.TYPE, new DoubleAdapter())
            .registerTypeAdapter(String.class, new StringAdapter())
            .registerTypeAdapter(Boolean.class, new BooleanAdapter())
            .registerTypeAdapter(Boolean.TYPE, new BooleanAdapter())
            .setExclusionStrategies(new JsonExclusionStrategy())
            .create();


    /**
     * Returns the erased class of a generic TypeToken.
     */
    public static Class getRawType(TypeToken type) {
        return type.getRawType();
    }

    public static Gson getGson(){
        return gson;
    }

}
