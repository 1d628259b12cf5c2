/*
 * Holds an event name and its JSON data in final fields, fixed at construction.
 */
package com.obdedex.com.web;

import org.json.JSONObject;

public class JsNativeEvent {

    public final String name;
    public final JSONObject data;

    public JsNativeEvent(String eventName, JSONObject data) {
        this.name = eventName;
        this.data = data;
    }
}
