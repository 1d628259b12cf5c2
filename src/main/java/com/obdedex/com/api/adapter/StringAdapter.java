/*
 * Reads a JSON element as a String for Gson and never fails on the element's kind. A primitive
 * gives its text, and anything that getAsString rejects gives its JSON source instead. serialize
 * wraps the value in a JsonPrimitive.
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

public class StringAdapter implements JsonDeserializer, JsonSerializer<String> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return readString(json, typeOfT, context);
    }

    public String readString(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context) throws JsonParseException {

        // When getAsString throws, for example for a JSON object, the fallback returns the
        // element's JSON text. So {"a":1} becomes the string {"a":1} instead of breaking the
        // parse.
        try {
            return json.getAsString();
        } catch (Exception e) {
            return json.toString();
        }
    }

    public JsonElement serialize(String src,
                                Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
