/*
 * Abstract base for renderers whose data is a GroupData; it also listens for that group's child
 * changes.
 */
package com.obdedex.com.editor.render;

import android.content.Context;

import com.obdedex.com.editor.data.GroupData;

/**
 * 容器渲染器,该渲染器收一个GroupData数据
 * @param <T> GroupData数据
 */
public abstract class GroupRender<T extends GroupData> extends DataRender<T> implements GroupData.OnChildChangeListener{

    public GroupRender(Context context) {
        super(context);
    }

}
