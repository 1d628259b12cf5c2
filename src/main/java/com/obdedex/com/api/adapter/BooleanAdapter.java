/*
 * Turns loosely typed JSON into a Boolean for Gson, and writes a Boolean back as a JSON primitive.
 * deserialize passes straight to readBoolean, which runs a fixed order of checks and returns false
 * when none of them gives an answer.
 */
package com.obdedex.com.api.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanAdapter implements JsonDeserializer, JsonSerializer<Boolean> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return readBoolean(json, typeOfT, context);
    }

    /**
     * The checks run in this order: JSON null gives false, any array or object gives true, the
     * text "" or "null" gives false, a number is tested next (0 gives false, 5 gives true), and
     * only then is text such as "true" read as a boolean.
     */
    public Boolean readBoolean(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonNull()) {
            return false;
        }
        if (json.isJsonArray()) {
            return true;
        }
        if (json.isJsonObject()) {
            return true;
        }
        // The empty catch means an element with no string form does not stop the parse; the
        // numeric check below then decides.
        try {
            if(json.getAsString().equals("") || json.getAsString().equals("null")){
                return false;
            }
        }catch (Exception e){

        }
        // 数字 0 为 false，其他数字为 true；不是数字时按布尔值解析
        try {
            // Text that is not a number, such as "true", makes getAsInt throw
            // NumberFormatException, which moves on to getAsBoolean.
            if(json.getAsInt()==0){
                return false;
            }else{
                return true;
            }
        } catch (NumberFormatException e) {
            try{
                return json.getAsBoolean();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
        // Reached only when getAsBoolean also failed, so unreadable input ends as false.
        return false;
    }

    public JsonElement serialize(Boolean src,
            Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
