/*
 * Wraps a template JSON object and hands out copies of the entries in its "pages" array by index.
 */
package com.obdedex.com.chargeTemplate;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParser {
    private static final String logTag = "AnalysisUtil";
    private JSONObject json;
    private JSONArray pages;
    private boolean strict;

    /**
     * Instances come only from parse.
     */
    private TemplateParser(JSONObject templateJson,boolean strict) {
        json = templateJson;
        pages = json.optJSONArray("pages");
        this.strict = strict;
    }

    public static TemplateParser parse(JSONObject json, boolean strict) {
        return new TemplateParser(json, strict);
    }

    /**
     * Returns an empty object for a negative index or a page with no keys, and null when "pages"
     * is missing, the index is out of range or the entry is not an object. Otherwise it returns a
     * new object holding the page's top-level pairs, so adding or removing keys on it leaves the
     * template unchanged.
     */
    public JSONObject getPage(int index) {
        if (index < 0) {
            return new JSONObject();
        }
        try {
            JSONArray jsonArray = json.getJSONArray("pages");
            pages = jsonArray;
            Log.i(logTag, "getPage: " + pages);
            JSONObject jsonPage = jsonArray.getJSONObject(index);

            JSONArray nameJson = jsonPage.names();//将jsonPage拷贝到page
            if (nameJson == null) return new JSONObject();
            String[] names = new String[nameJson.length()];
            for (int i = 0; i < nameJson.length(); i++) {
                names[i] = nameJson.getString(i);
            }
            JSONObject page = new JSONObject(jsonPage, names);
            return page;
        } catch (JSONException e) {
            Log.e(logTag, "json解析出错" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
