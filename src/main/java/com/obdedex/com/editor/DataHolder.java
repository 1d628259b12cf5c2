/*
 * Contract for objects that carry one JSONData value, stored with setData and read back with
 * getData.
 */
package com.obdedex.com.editor;

import com.obdedex.com.editor.core.JSONData;

public interface DataHolder<T extends JSONData> {
    void setData(T data);
    T getData();
}
