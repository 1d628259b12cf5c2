// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.model;

/** Columns to update, with their new values (or, without values, the entity's own values). */
public class ColumnsValue {
    public String[] columns;
    private Object[] values;

    public ColumnsValue(String[] columns) {
        this.columns = columns;
    }

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
        if (values != null && values.length != columns.length) {
            throw new IllegalArgumentException("columns and values must have the same length");
        }
    }

    public boolean hasValues() {
        return values != null;
    }

    public Object getValue(int i) {
        return values[i];
    }
}
