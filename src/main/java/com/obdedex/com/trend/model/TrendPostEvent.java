package com.obdedex.com.trend.model;

/**
 * Posted on the EventBus once a trend has been published.
 */
public class TrendPostEvent {
    /** What happened, as web pages are told it (for example "trend_update"); null for a new post. */
    private String name;
    private org.json.JSONObject data;

    public TrendPostEvent() {
    }

    public TrendPostEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public org.json.JSONObject getData() {
        return data;
    }

    public void setData(org.json.JSONObject data) {
        this.data = data;
    }
}
