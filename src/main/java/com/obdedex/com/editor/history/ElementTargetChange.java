/*
 * Exposes the data object that a history action changes.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.JSONData;

public interface ElementTargetChange {
    /** 操作针对的目标
     *
     */
    JSONData getTarget();
}
