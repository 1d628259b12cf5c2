package com.obdedex.com.api.adapter;

import com.google.a.b_2;
import com.google.a.c.a_2;
import com.google.a.f_2;
import com.google.a.g;
import com.obdedex.com.util.annotation.JsonExclusionStrategy;

import java.lang.reflect.Type;

public class GsonProvider {

    /**
     * Built once when the class loads and shared by all callers. Each numeric and boolean adapter
     * is registered for both the boxed and the primitive type, so fields of either kind get the
     * empty and "null" handling.
     */
    private static f_2 gson = new g()
            .a((Type) Integer.class, (Object) new IntegerAdapter())
            .a((Type) Integer.TYPE, (Object) new IntegerAdapter())
            .a((Type) Float.class, (Object) new FloatAdapter())
            .a((Type) Float.TYPE, (Object) new FloatAdapter())
            .a((Type) Long.class, (Object) new LongAdapter())
            .a((Type) Long.TYPE, (Object) new LongAdapter())
            .a((Type) Double.class, (Object) new DoubleAdapter())
            .a((Type) Double.TYPE, (Object) new DoubleAdapter())
            .a((Type) String.class, (Object) new StringAdapter())
            .a((Type) Boolean.class, (Object) new BooleanAdapter())
            .a((Type) Boolean.TYPE, (Object) new BooleanAdapter())
            .a(new b_2[]{new JsonExclusionStrategy()})
            .j();


    public static Class getRawType(a_2 type) {
        return type.a();
    }

    /**
     * Every call returns the same instance.
     */
    public static f_2 getGson(){
        return gson;
    }

}
