package com.obdedex.com.api.adapter;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.p;
import com.google.a.r;
import com.google.a.s;
import com.google.a.t;
import com.google.a.v;

import java.lang.reflect.Type;

/**
 * Lenient Double reader, registered in GsonProvider for both Double and double.
 */
public class DoubleAdapter implements k, t<Double> {
    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return readDouble(json, typeOfT, context);
    }

    public Double readDouble(l json, Type typeOfT,
                                        j context) throws p {
        try{
            // Empty text and the literal "null" become 0. If reading text throws, it is ignored
            // and the number read below runs.
            if(json.d().equals("") || json.d().equals("null")){
                return 0d;
            }
        }catch (Exception e){

        }
        try {
            return json.e();
        } catch (NumberFormatException e) {
            // Text that is not a number is rethrown wrapped instead of becoming 0.
            throw new v(e);
        }
    }

    public l a(Double src,
                                    Type typeOfSrc, s context) {
        return new r(src);
    }
}
