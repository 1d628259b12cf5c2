package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK (not served): one push message, read from the push JSON
 * ({"body":{"title","text","custom"},"extra":{...}}).
 */
public class UMessage {
    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra;
    public boolean clickOrDismiss;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        // Only title, text and custom are read from the body here; the SDK's UMessage also fills
        // fields such as ticker and after_open.
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title", null);
        text = body.optString("text", null);
        custom = body.optString("custom", null);
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ext.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
