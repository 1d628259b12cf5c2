/*
 * Reads a Float for Gson with the same leniency as the other number adapters: the text "" or
 * "null" becomes 0f, and anything else must parse as a float. serialize wraps the value in a
 * JsonPrimitive.
 */
package com.obdedex.com.api.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class FloatAdapter implements JsonDeserializer, JsonSerializer<Float> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return readFloat(json, typeOfT, context);
    }

    public Float readFloat(JsonElement json, Type typeOfT,
                             JsonDeserializationContext context) throws JsonParseException {
        // A failure to read the element as a string is ignored on purpose, so the float read below
        // gets the final say.
        try{
            if(json.getAsString().equals("") || json.getAsString().equals("null")){
                return 0f;
            }
        }catch (Exception e){

        }
        // A value like "1.5" parses to 1.5f. Text that is not a number becomes a
        // JsonSyntaxException, which keeps the failure inside Gson's own exception type.
        try {
            return json.getAsFloat();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serialize(Float src,
                             Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
