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
 * Lenient Integer reader, registered in GsonProvider for both Integer and int.
 */
public class IntegerAdapter implements k, t<Integer> {
    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return readInteger(json, typeOfT, context);
    }

    public Integer readInteger(l json, Type typeOfT,
                             j context) throws p {

        try{
            // Empty text and the literal "null" become 0. If reading text throws, it is ignored
            // and the number read below runs.
            if(json.d().equals("") || json.d().equals("null")){
                return 0;
            }
        }catch (Exception e){

        }
        try {
            return json.j();
        } catch (NumberFormatException e) {
            // Text that is not a number is rethrown wrapped instead of becoming 0.
            throw new v(e);
        }
    }

    public l a(Integer src,
                             Type typeOfSrc, s context) {
        return new r(src);
    }
}
