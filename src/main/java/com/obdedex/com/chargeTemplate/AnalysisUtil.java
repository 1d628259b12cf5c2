/*
 * Wraps a template JSON object and hands out copies of single entries from its "pages" array.
 * Callers build it through create and then call getPage with an index. The stored template is the
 * only state, and every getPage call rereads the array from it.
 */
package com.obdedex.com.chargeTemplate;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析工具
 */

public class AnalysisUtil {
    private static final String TAG = "AnalysisUtil";
    private JSONObject mTemplateObject;
    private JSONArray mPageJsons;
    private boolean mCurrentTemplate;

    private AnalysisUtil(JSONObject json, boolean currentTemplate) {
        mTemplateObject = json;
        mPageJsons = json.optJSONArray("pages");
        mCurrentTemplate = currentTemplate;
    }

    /**
     * @param json 需要解析的json,
     * @return 能获取某张页面的 解析工具类
     */
    public static AnalysisUtil create(JSONObject json, boolean currentTemplate) {
        return new AnalysisUtil(json, currentTemplate);
    }

    /**
     * @param pageIndex 解析 对应下标index的新json
     * @return 对应下标index的新json
     */
    public JSONObject getPage(int pageIndex) {
        JSONObject json;
        // A negative index returns an empty object without touching the template, so -1 yields {}.
        if (pageIndex < 0) {
            json = new JSONObject();
        } else {
            try {
                // getJSONArray throws when "pages" is missing or is not an array, which lands in
                // the catch and yields null.
                mPageJsons = mTemplateObject.getJSONArray("pages");
                Log.i(TAG, "getPage: " + mPageJsons);
                JSONObject object = mPageJsons.getJSONObject(pageIndex);
                JSONArray name = object.names();
                // A page with no keys gives null from names(), so an empty object is returned
                // instead.
                if (name == null) return new JSONObject();
                String pageStr[] = new String[name.length()];
                for (int i = 0; i < name.length(); i++) {
                    pageStr[i] = name.getString(i);
                }
                // Copies only the page's top-level mappings, so keys added to or removed from the
                // result leave the template unchanged, while nested objects stay shared.
                json = new JSONObject(object, pageStr);
            } catch (JSONException e) {
                Log.e("AnalysisUtil", "json解析出错" + e.getMessage());
                e.printStackTrace();
                // Out-of-range indexes also end here: with two pages, index 3 returns null rather
                // than throwing.
                json = null;
            }
        }
        return json;
    }
}
