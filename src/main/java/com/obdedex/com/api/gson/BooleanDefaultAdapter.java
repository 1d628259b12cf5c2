/*
 * A Gson adapter that turns loosely typed JSON values into a Boolean and writes a Boolean back as
 * a plain JSON primitive.
 */
package com.obdedex.com.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 反序列化时兼容数字、字符串等非布尔类型的值
 *
 */
public class BooleanDefaultAdapter implements JsonSerializer<Boolean>,
        JsonDeserializer<Boolean> {


    public Boolean deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) throws JsonParseException {
        Boolean b;
        // JSON null maps to false, while any array or object, even an empty one, maps to true.
        if (json.isJsonNull()) {
            b = false;
        } else if (json.isJsonArray()) {
            b = true;
        } else if (json.isJsonObject()) {
            b = true;
        } else {
            // For primitives, an empty string or the text null gives false.
            try {
                if (json.getAsString().equals("")
                        || json.getAsString().equals("null")) {
                    return false;
                }
            } catch (Exception ignore) {
            }
            try {
                // A number gives false for 0 and true for any other integer, so "2" gives true. A
                // non-numeric string throws NumberFormatException and falls through to
                // getAsBoolean, where "true" in any letter case gives true and other text gives
                // false.
                b = json.getAsInt() == 0 ? false : true;
            } catch (NumberFormatException e) {
                try {
                    b = json.getAsBoolean();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    b = false;
                }
            }
        }
        return b;
    }

    public JsonElement serialize(Boolean src, Type typeOfSrc,
            JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }

}
