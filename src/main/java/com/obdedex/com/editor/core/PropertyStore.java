/*
 * Declares the attribute accessors that elements expose through getAttributes. Reads and writes
 * are typed and addressed by dotted key; optValue is the write used across the editor, the opt and
 * Or variants take a default, and getSection returns a nested store of the same kind.
 */
package com.obdedex.com.editor.core;

import java.util.Iterator;

public interface PropertyStore {

    /**
     * @param key key, 使用"."进行分级，如：style.width， style.height
     */
    Object optValue(String key, Object value);

    /**
     * 获取int类型的值
     * @param key key, 使用"."进行分级，如：style.width， style.height
     */
    int getInt(String key);


    int putInt(String key, int value);

    float getFloat(String key);

    String getString(String key);

    String optString(String key, String def);

    int getIntOr(String key, int def);

    int getSize(String key);

    int getLength(String key);

    PropertyStore getSection(String key);

    int optInt(String key, int def);

    float optFloat(String key, float def);

    boolean optBoolean(String key, boolean def);

    Iterator<String> keys();
}
