// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    None(" "), Rollback(" OR ROLLBACK "), Abort(" OR ABORT "), Fail(" OR FAIL "), Ignore(" OR IGNORE "), Replace(" OR REPLACE ");

    private final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }

    public String getAlgorithm() {
        return sql;
    }
}
