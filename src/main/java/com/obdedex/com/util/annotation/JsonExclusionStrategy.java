package com.obdedex.com.util.annotation;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonExclusionStrategy implements com.google.a.b_2 {
	@Override
	public boolean a(com.google.a.c_2 f) {
		JsonExclude exclude = null;
		try {
			exclude = f.a(JsonExclude.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Excluded when the JsonExclude lookup finds one or f.b() starts with "_"; lookup errors
		// are only logged.
		return f.b().startsWith("_") || exclude != null;
	}

	@Override
	public boolean a(Class<?> aClass) {
		return aClass == JSONObject.class || aClass == JSONArray.class;
	}
}
