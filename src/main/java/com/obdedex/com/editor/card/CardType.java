package com.obdedex.com.editor.card;

import android.util.SparseArray;

public abstract class CardType {
    public static final int CATE_AGENDA = 2;    // 日程
    public static final int CATE_TODO = 3;      // TodoList

    /**
     * Looking up any other category returns null.
     */
    public static final SparseArray<String> CATE_TO_TYPE = new SparseArray<>();

    public static final String TYPE_AGENDA = "agenda";
    public static final String TYPE_TODO = "todo";

    static {
        CATE_TO_TYPE.put(CATE_AGENDA, TYPE_AGENDA);
        CATE_TO_TYPE.put(CATE_TODO, TYPE_TODO);
    }
}
