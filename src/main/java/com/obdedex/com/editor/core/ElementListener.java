package com.obdedex.com.editor.core;

import org.json.JSONObject;

/**
 * All callbacks are empty, so subclasses override only the ones they need.
 */
public class ElementListener {
    /**
     * 改变的属性的key
     * @param key
     */
    public void onKeyChanged(String key){};

    /**
     * 改变的属性及新值
     * @param json 新的属性
     */
    public void onJsonChanged(JSONObject json){}
}
