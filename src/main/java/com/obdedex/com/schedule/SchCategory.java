package com.obdedex.com.schedule;

import android.graphics.Color;

import java.io.Serializable;

/**
 * A category of schedule items: a name and a colour ("#AARRGGBB"); items point at it by cateId.
 */
public class SchCategory implements Serializable {

    private long id;
    private String name;
    private String color;
    private int priority;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCateId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** The colour as an int; 0 when none or unreadable. */
    public int getColor() {
        try {
            return color == null ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public int getColorInt() {
        return getColor();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
