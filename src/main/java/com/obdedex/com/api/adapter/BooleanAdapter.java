package com.obdedex.com.api.adapter;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.p;
import com.google.a.r;
import com.google.a.s;
import com.google.a.t;

import java.lang.reflect.Type;

/**
 * Lenient Boolean reader, registered in GsonProvider for both Boolean and boolean.
 */
public class BooleanAdapter implements k, t<Boolean> {

    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return readBoolean(json, typeOfT, context);
    }

    public Boolean readBoolean(l json, Type typeOfT,
            j context) throws p {
        if (json.s()) {
            return false;
        }
        if (json.p()) {
            return true;
        }
        if (json.q()) {
            return true;
        }
        try {
            // Empty text and the literal "null" read as false. If reading text throws, the
            // exception is dropped and the numeric check below still runs.
            if(json.d().equals("") || json.d().equals("null")){
                return false;
            }
        }catch (Exception e){

        }
        // 数字 0 为 false，其他数字为 true；不是数字时按布尔值解析
        try {
            if(json.j()==0){
                return false;
            }else{
                return true;
            }
        } catch (NumberFormatException e) {
            try{
                return json.n();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
        // Reached only when the numeric read throws NumberFormatException and the fallback read
        // also throws.
        return false;
    }

    public l a(Boolean src,
            Type typeOfSrc, s context) {
        return new r(src);
    }
}
