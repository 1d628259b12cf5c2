// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.assit;

import java.util.Arrays;

/** A built SQL text with its arguments. */
public class SQLStatement {
    public final String sql;
    public final Object[] bindArgs;

    public SQLStatement(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    @Override
    public String toString() {
        return "SQLStatement{sql='" + sql + "', bindArgs=" + Arrays.toString(bindArgs) + "}";
    }
}
