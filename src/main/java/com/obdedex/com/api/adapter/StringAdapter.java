package com.obdedex.com.api.adapter;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.p;
import com.google.a.r;
import com.google.a.s;
import com.google.a.t;

import java.lang.reflect.Type;

public class StringAdapter implements k, t<String> {
    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return readString(json, typeOfT, context);
    }

    /**
     * Returns the value's text. When that read throws, it falls back to toString(), so such a
     * value still yields a string instead of failing.
     */
    public String readString(l json, Type typeOfT,
                               j context) throws p {

        try {
            return json.d();
        } catch (Exception e) {
            return json.toString();
        }
    }

    public l a(String src,
                                Type typeOfSrc, s context) {
        return new r(src);
    }
}
