/*
 * Maps numeric card codes to the type strings CardFactory accepts; for example, typeNames.get(2)
 * gives "agenda".
 */
package com.obdedex.com.editor.card;

import android.util.SparseArray;

/**
 * 卡片类型
 * <p>
 * 卡片类型。
 */

public abstract class CardTypes {
    public static final int AGENDA_CODE = 2;
    public static final String TYPE_AGENDA = "agenda";

    public static final int TODO_CODE = 3;
    public static final String TYPE_TODO = "todo";

    public static final SparseArray<String> typeNames = new SparseArray<>();

    static {
        typeNames.put(AGENDA_CODE, TYPE_AGENDA);
        typeNames.put(TODO_CODE, TYPE_TODO);
    }
}
