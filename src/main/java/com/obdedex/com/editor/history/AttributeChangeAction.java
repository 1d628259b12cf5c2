/*
 * Records one attribute change on a JSONData target so the history can redo it by setting the new
 * value and undo it by setting the old value. Successive changes to the same attribute of the same
 * target fold into one entry through merge. The merged entry keeps the first old value and the
 * latest new value. A fixed set of style attributes is never merged.
 */
package com.obdedex.com.editor.history;

import android.text.TextUtils;

import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.util.history.AbsChangeAction;
import com.obdedex.com.editor.util.history.ChangeAction;

import java.util.HashSet;
import java.util.Set;

/**
 * 属性更改Action
 */
public class AttributeChangeAction extends AbsChangeAction implements ElementTargetChange{

    private JSONData mTarget;
    private String name;
    private Object oldValue;
    private Object newValue;

    public AttributeChangeAction(JSONData target, String name, Object oldValue, Object newValue) {
        mTarget = target;
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    protected void onRedo() {
        mTarget.setAttribute(name, newValue);
    }

    @Override
    protected void onUndo() {
        mTarget.setAttribute(name, oldValue);
    }

    @Override
    public String toString() {
        return "AttributeChange:{"+name+":"+oldValue+"=>"+newValue+"}";
    }

    @Override
    public JSONData getTarget(){
        return mTarget;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String getName() {
        return name;
    }

    /**
     * Attribute names whose changes stay separate entries; merge checks only this action's own
     * name against the set.
     */
    private static Set<String> sUnMergeAttrs = new HashSet<>();

    static {
        sUnMergeAttrs.add("style.alpha");
        sUnMergeAttrs.add("style.flip");
        sUnMergeAttrs.add("style.textAlign");
        sUnMergeAttrs.add("style.color");
        sUnMergeAttrs.add("style.shadowColor");
        sUnMergeAttrs.add("style.lineHeightMult");
    }

    @Override
    public boolean merge(ChangeAction change) {
        boolean merged = false;
        if (change instanceof AttributeChangeAction) {
            AttributeChangeAction aca = (AttributeChangeAction) change;
            if (sUnMergeAttrs.contains(getName())) {
                // 禁止合并的属性
            } else {
                // Identity comparison, so two different JSONData objects with equal content do not
                // merge.
                if (mTarget == aca.getTarget()) {
                    // 与旧元素的操作为同一元素
                    if (TextUtils.equals(aca.getName(), getName())) {
                        // 更改同一个属性做合并
                        if (this.newValue != aca.newValue) {
                            // Only the new value is taken over; the incoming action's old value is
                            // dropped. For example, alpha 0.2=>0.5 merged with 0.5=>0.8 becomes
                            // 0.2=>0.8. If both new values are the same reference, nothing changes
                            // and merge returns false.
                            this.newValue = aca.newValue;
                            super.merge(change);
                            merged = true;
                        }
                    }
                }
            }
        }
        return merged;

    }
}
