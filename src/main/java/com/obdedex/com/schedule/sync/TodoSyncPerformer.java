package com.obdedex.com.schedule.sync;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.cloudsync.DataSyncPerformer;
import com.obdedex.com.cloudsync.Syncable;
import com.obdedex.com.schedule.Todo;

import java.util.ArrayList;

public class TodoSyncPerformer extends DataSyncPerformer {
    public static final int TYPE_TODO = 2;
    @Override
    protected Syncable parseContent(String content) {
        return parseTodo(content);
    }

    protected Todo parseTodo(String content) {
        return GsonProvider.getGson().fromJson(content, Todo.class);
    }

    @Override
    protected Class<Todo> getDataClass() {
        return Todo.class;
    }

    @Override
    public ArrayList<Todo> getUnSyncedList() {
        // Reads the uid from the current session, so this should be called only while a session
        // exists.
        int uid = ApiManager.getUserSession().getUid();
        QueryBuilder queryBuilder
                = new QueryBuilder(getDataClass())
                .where("uid=" + uid + " AND (sync_id=0 OR sync_status<>0)");
        return ApiManager.getDatabase().query(queryBuilder);
    }

    @Override
    protected int getType() {
        return TYPE_TODO;
    }
}
