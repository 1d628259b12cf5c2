package com.obdedex.com.util.annotation;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonExclusionStrategy implements com.google.gson.ExclusionStrategy {
	@Override
	public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
		JsonExclude exclude = null;
		try {
			exclude = f.getAnnotation(JsonExclude.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Excluded when the JsonExclude lookup finds one or f.getName() starts with "_"; lookup errors
		// are only logged.
		return f.getName().startsWith("_") || exclude != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> aClass) {
		return aClass == JSONObject.class || aClass == JSONArray.class;
	}
}
