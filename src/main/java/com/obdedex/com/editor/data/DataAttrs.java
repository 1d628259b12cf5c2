/*
 * Declares typed access to named attributes: set, get(name) returning a DataAttrs, nameSet to
 * iterate names, and getters for boolean, color, dimension, float, int and string values, all but
 * getBool with and without a default.
 */
package com.obdedex.com.editor.data;

import java.util.Iterator;

public interface DataAttrs {

    public DataAttrs get(String name);

    public Object set(String name, Object value);

    public boolean getBool(String name, boolean def);

    public int getColor(String name);

    public int getColor(String name, int def);

    public int getDimen(String name);

    public int getDimen(String name, int def);

    public float getFloat(String name);

    public float getFloat(String name, float def);

    public int getInt(String name);

    public int getInt(String name, int def);

    public Iterator<String> nameSet();

    public String getStr(String name);

    public String getStr(String name, String def);

}
