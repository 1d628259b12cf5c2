/*
 * Undo record that sets several attributes on one JSONData item as a single step. Keys, old values
 * and new values are parallel arrays matched by index. Redo writes the new values and undo writes
 * the old ones, in key order. mergeWith takes the other change's new values when the item and the
 * key list match.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.history2.Undoable;
import com.obdedex.com.editor.history2.UndoableAction;

import java.util.Arrays;

public class AttributesChange extends UndoableAction implements HasItem {
    private final JSONData item;
    /**
     * keys, oldValues and newValues line up by index, so each value array needs at least
     * keys.length entries.
     */
    private final String[] keys;
    private final Object[] oldValues;
    private Object[] newValues;
    public AttributesChange(JSONData item, String[] keys, Object[] oldValues, Object[] newValues){
        this.item = item;
        this.keys = keys;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    @Override
    protected void doRedo() {
        for (int i = 0; i < keys.length; i++) {
            item.setAttribute(keys[i], newValues[i]);
        }
    }

    @Override
    protected void doUndo() {
        for (int i = 0; i < keys.length; i++) {
            // A null oldValues array means that undo sets every key to null.
            item.setAttribute(keys[i], oldValues == null? null: oldValues[i]);
        }
    }

    public String toString(){
        StringBuilder b = new StringBuilder();
        b.append("AttributesChange:{");
        for (int i = 0; i < keys.length; i++) {
            b.append(keys[i]);
            b.append(":");
            // The string form handles a null oldValues array the same way undo does.
            b.append(oldValues == null? null: oldValues[i]);
            b.append("=>");
            b.append(newValues[i]);
            b.append(",");
        }
        b.append('}');
        return b.toString();
    }
    @Override
    public JSONData getItem() {
        return item;
    }

    public Object[] getNewValues() {
        return newValues;
    }

    public Object[] getOldValues() {
        return oldValues;
    }

    public String[] getKeys() {
        return keys;
    }

    @Override
    public boolean mergeWith(Undoable change) {
        if (!(change instanceof AttributesChange)){
            return false;
        }

        AttributesChange preChange = (AttributesChange) change;
        // Arrays.equals checks the keys one by one in order, so the same keys in a different order
        // do not merge. No key is excluded from merging here, and the values are not compared.
        if (item == preChange.getItem() && Arrays.equals(preChange.getKeys(), this.getKeys())){
            // Only the array reference is taken and oldValues stays as it is. For example,
            // {x,y}:[0,0]=>[5,5] merged with [5,5]=>[9,9] gives [0,0]=>[9,9].
            this.newValues = preChange.newValues;
        }
        else {
            return false;
        }

        super.mergeWith(change);

        return true;

    }
}
