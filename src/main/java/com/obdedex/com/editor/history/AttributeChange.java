/*
 * Undo record for one attribute key on one JSONData item. It stores the old and new values: redo
 * writes the new value and undo writes the old one. mergeWith folds another change to the same key
 * on the same item into this record, so a run of edits becomes one undo step. Keys in the ignored
 * set never merge.
 */
package com.obdedex.com.editor.history;

import android.text.TextUtils;

import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.history2.Undoable;
import com.obdedex.com.editor.history2.UndoableAction;

import java.util.HashSet;
import java.util.Set;

public class AttributeChange extends UndoableAction implements HasItem {

    /**
     * A change to any of these style keys stays its own undo step, because mergeWith rejects it.
     */
    private static Set<String> IGNORED_KEYS = new HashSet<>();

    static {
        IGNORED_KEYS.add("style.alpha");
        IGNORED_KEYS.add("style.flip");
        IGNORED_KEYS.add("style.textAlign");
        IGNORED_KEYS.add("style.color");
        IGNORED_KEYS.add("style.shadowColor");
        IGNORED_KEYS.add("style.lineHeightMult");
    }

    private JSONData item;
    private String key;
    private Object oldValue;
    private Object newValue;

    public AttributeChange(JSONData item, String key, Object oldValue, Object newValue){
        this.item = item;
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    protected void doRedo() {
        item.setAttribute(key, newValue);
    }

    @Override
    protected void doUndo() {
        item.setAttribute(key, oldValue);
    }

    public String toString(){
        return "AttributeChange:{" + key + ":" + oldValue + "=>" +newValue + "}";
    }

    @Override
    public JSONData getItem() {
        return item;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean mergeWith(Undoable change) {
        if (!(change instanceof AttributeChange)){
            return false;
        }

        AttributeChange preChange = (AttributeChange) change;
        // A merge needs a key outside the ignored set, the same item instance by reference, and
        // equal keys; TextUtils.equals treats two null keys as equal.
        if (!IGNORED_KEYS.contains(this.getKey()) && item == preChange.getItem() && TextUtils.equals(preChange.getKey(), this.getKey())){
            // This is a reference comparison, so the same value object never merges, while equal
            // but distinct objects do.
            if (this.newValue == preChange.newValue){
                return false;
            }
            else {
                // This record keeps its own oldValue and takes the other's newValue. For example,
                // this a:1=>2 merged with a:2=>3 becomes a:1=>3, and one undo then restores 1.
                this.newValue = preChange.newValue;
            }
        }
        else {
            return false;
        }

        // The base mergeWith runs only after a merge succeeds; each rejected case returns before
        // reaching it.
        super.mergeWith(change);

        return true;
    }
}
