/*
 * Holds an event name and a JSON payload in final fields set by the constructor.
 */
package com.obdedex.com.web;

import org.json.JSONObject;

/**
 * 带名称和数据的事件消息
 */
public class WebMessage {

    public final String name;
    public final JSONObject data;

    public WebMessage(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }
}
