package com.obdedex.com.trend.model;

/**
 * One choice of who may see a trend, as a row of the privacy list.
 */
public class Privacy {
    private String name;
    private String desc;
    private boolean state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** Whether this choice is the selected one. */
    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
