/*
 * Batch form of an attribute change: parallel name, oldValue and newValue arrays are applied to
 * one JSONData target in array order. Redo writes each new value and undo writes each old value. A
 * later batch on the same target with the same names is merged in by adopting its new values.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.util.history.AbsChangeAction;
import com.obdedex.com.editor.util.history.ChangeAction;

import java.util.Arrays;

/**
 * 批量修改属性的Action
 */
public class AttributesChangeAction extends AbsChangeAction implements ElementTargetChange{
    private final JSONData mTarget;
    /**
     * Read by index alongside the value arrays, so newValue, and oldValue when it is not null,
     * must hold at least name.length entries.
     */
    private final String[] name;
    private final Object[] oldValue;
    private Object[] newValue;

    public AttributesChangeAction(JSONData target, String[] name, Object[] oldValue, Object[] newValue) {
        mTarget = target;
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    protected void onRedo() {
        for (int i=0; i<name.length; i++) {
            mTarget.setAttribute(name[i], newValue[i]);
        }
    }

    @Override
    protected void onUndo() {
        for (int i=0; i<name.length; i++) {
            // When no old values were recorded, undo sets every named attribute to null.
            mTarget.setAttribute(name[i], oldValue == null? null : oldValue[i]);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("AttributesChange:{");
        for (int i=0; i<name.length; i++) {
            String n = name[i];
            builder.append(n).append(":").append(oldValue == null? null : oldValue[i]).append("=>").append(newValue[i]);
            builder.append(",");
        }
        builder.append('}');
        return builder.toString();
    }

    @Override
    public JSONData getTarget(){
        return mTarget;
    }

    public Object[] getNewValue() {
        return newValue;
    }

    public Object[] getOldValue() {
        return oldValue;
    }

    public String[] getName() {
        return name;
    }

    @Override
    public boolean merge(ChangeAction change) {
        boolean merged = false;
        if (change instanceof AttributesChangeAction) {
            AttributesChangeAction aca = (AttributesChangeAction) change;
            // Unlike the single-attribute action, there is no list of unmergeable names and no
            // check whether the new values differ.
            if (mTarget == aca.getTarget()) {
                // 与旧元素的操作为同一元素
                if (Arrays.equals(aca.getName(), getName())) {
                    // 更改同一组属性做合并
                    this.newValue = aca.newValue;
                    super.merge(change);
                    merged = true;
                }
            }
        }
        return merged;

    }
}
