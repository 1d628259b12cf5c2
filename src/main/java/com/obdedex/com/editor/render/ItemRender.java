/*
 * Abstract base for renderers bound to GroupData that also receive GroupData.ChildListener
 * callbacks, leaving their handling to subclasses.
 */
package com.obdedex.com.editor.render;

import android.content.Context;

import com.obdedex.com.editor.core.GroupData;

/**
 * 容器元素渲染器
 */
public abstract class ItemRender<T extends GroupData> extends DataRender<T> implements GroupData.ChildListener {

    public ItemRender(Context context) {
        super(context);
    }
}
