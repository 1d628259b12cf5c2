// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.assit;

/** Builds the WHERE part of a statement, with its arguments bound as parameters. */
public class WhereBuilder<T> {
    private static final String AND = " AND ";
    private static final String OR = " OR ";

    private final Class<T> tableClass;
    private String where;
    private Object[] whereArgs;

    public WhereBuilder(Class<T> tableClass) {
        this.tableClass = tableClass;
    }

    public WhereBuilder(Class<T> tableClass, String where, Object[] whereArgs) {
        this.tableClass = tableClass;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public Class<T> getTableClass() {
        return tableClass;
    }

    public WhereBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    /** Adds " AND " so that the next appended condition joins the ones before. */
    public WhereBuilder<T> and() {
        if (where != null) {
            where += AND;
        }
        return this;
    }

    public WhereBuilder<T> and(String where, Object... whereArgs) {
        return append(AND, where, whereArgs);
    }

    public WhereBuilder<T> or(String where, Object... whereArgs) {
        return append(OR, where, whereArgs);
    }

    public WhereBuilder<T> equals(String column, Object value) {
        return append(null, column + "=?", value);
    }

    public WhereBuilder<T> lessThan(String column, Object value) {
        return append(null, column + "<?", value);
    }

    public WhereBuilder<T> append(String connect, String whereString, Object... value) {
        if (where == null) {
            where = whereString;
            whereArgs = value;
        } else {
            if (connect != null) {
                where += connect;
            }
            where += whereString;
            if (whereArgs == null) {
                whereArgs = value;
            } else if (value != null) {
                Object[] all = new Object[whereArgs.length + value.length];
                System.arraycopy(whereArgs, 0, all, 0, whereArgs.length);
                System.arraycopy(value, 0, all, whereArgs.length, value.length);
                whereArgs = all;
            }
        }
        return this;
    }

    /** " WHERE ..." or an empty string. */
    public String createWhereString() {
        return where == null || where.trim().isEmpty() ? "" : " WHERE " + where;
    }

    public Object[] getWhereArgs() {
        return whereArgs == null ? new Object[0] : whereArgs;
    }

    /** The arguments as text, the way a raw query binds them. */
    public String[] transToStringArray() {
        Object[] args = getWhereArgs();
        String[] arr = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arr[i] = String.valueOf(args[i]);
        }
        return arr;
    }
}
