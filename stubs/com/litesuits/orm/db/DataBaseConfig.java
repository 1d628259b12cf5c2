// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public int dbVersion = 1;
    public boolean debugged;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }
}
