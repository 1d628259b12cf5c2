/*
 * A mutable box for one String reference, which may be null, read and replaced through its getter
 * and setter.
 */
package com.obdedex.com.web;

/**
 * 字符串容器
 */
public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
