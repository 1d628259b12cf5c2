/*
 * Contract for an object that exposes and accepts a JSONData of type T.
 */
package com.obdedex.com.editor;

import com.obdedex.com.editor.data.JSONData;

public interface IDataRender<T extends JSONData> {
    T getData();

    void setData(T data);
}
