package com.obdedex.com.api.adapter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.util.annotation.JsonExclusionStrategy;

import java.lang.reflect.Type;

public class GsonProvider {

    /**
     * Built once when the class loads and shared by all callers. Each numeric and boolean adapter
     * is registered for both the boxed and the primitive type, so fields of either kind get the
     * empty and "null" handling.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter((Type) Integer.class, (Object) new IntegerAdapter())
            .registerTypeAdapter((Type) Integer.TYPE, (Object) new IntegerAdapter())
            .registerTypeAdapter((Type) Float.class, (Object) new FloatAdapter())
            .registerTypeAdapter((Type) Float.TYPE, (Object) new FloatAdapter())
            .registerTypeAdapter((Type) Long.class, (Object) new LongAdapter())
            .registerTypeAdapter((Type) Long.TYPE, (Object) new LongAdapter())
            .registerTypeAdapter((Type) Double.class, (Object) new DoubleAdapter())
            .registerTypeAdapter((Type) Double.TYPE, (Object) new DoubleAdapter())
            .registerTypeAdapter((Type) String.class, (Object) new StringAdapter())
            .registerTypeAdapter((Type) Boolean.class, (Object) new BooleanAdapter())
            .registerTypeAdapter((Type) Boolean.TYPE, (Object) new BooleanAdapter())
            .setExclusionStrategies(new ExclusionStrategy[]{new JsonExclusionStrategy()})
            .create();


    public static Class getRawType(TypeToken type) {
        return type.getRawType();
    }

    /**
     * Every call returns the same instance.
     */
    public static Gson getGson(){
        return gson;
    }

}
