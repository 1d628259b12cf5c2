/*
 * Base for one local record type: it applies downloaded SyncModels to the database and records the
 * results of local pushes. A downloaded model is parsed into a record, stamped with the server id
 * and time, and then inserted, merged with the local row that has the same sync id, or deleted
 * when the server marks it removed. save stamps a pushed record as synced, and getUnSyncedList
 * finds the rows that still need a push. Subclasses supply the type code, the content parser and
 * the data class.
 */
package com.obdedex.com.cloudsync;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.util.LogHelper.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 负责数据库同步
 */
public abstract class DataSyncPerformer<T extends Syncable> {

    /**
     * Shared by all performers; server update times are read as UTC.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String mSimpleName;

    protected abstract int getType();

    protected abstract T parseContent(String content);

    protected abstract Class<T> getDataClass();

    /**
     * 同步云端内容
     */
    public boolean performMerge(SyncModel model) {
        Logger.debug(TAG(), "performMerge:SyncModel=" + model);
        T newData = null;
        try {
            newData = parseContent(model.getContent());
        }
        catch (Exception e) {
            Logger.error(TAG(), "performMerge:parse content failed", e);
            return false;
        }
        if (newData == null) {
            Logger.warn(TAG(), "performMerge:parse content failed");
            return false;
        }
        // 同步的文件的id
        newData.setSyncId(model.getId());

        try {
            newData.setSyncTime(dateFormat.parse(model.getUpdateTime()).getTime());
        } catch (ParseException e) {
            Logger.error(TAG(), "performMerge:parse update time error", e);
        }
        long syncId = newData.getSyncId();

        // 内容是否已经删除
        boolean markDeleted = model.getStatus() == -2;

        final Class clz = newData.getClass();

        // Queries the table of the parsed object's runtime class by sync id; only the first match
        // is used.
        ArrayList<T> list = ApiManager.getDatabase().query(new QueryBuilder(clz).whereEquals(Syncable.SYNC_ID, syncId));

        if (list == null || list.size() == 0) {
            // 本地没有,要么删除要么添加
            return markDeleted || ApiManager.getDatabase().save(newData) > 0;
        } else {
            if (list.size() > 1) {
                Logger.error(TAG(), "不应该有多个同步id一致的数据", new Throwable());
            }
            // 合并数据
            T old = list.get(0);
            if (markDeleted) {
                return ApiManager.getDatabase().delete(new WhereBuilder(clz).equals(Syncable.SYNC_ID, syncId)) > 0;
            } else {
                // 以最新的修改为准
                newData = merge(newData, old);
                return ApiManager.getDatabase().save(newData) > 0;
            }
        }
    }

    protected String TAG() {
        if (this.mSimpleName == null) {
            mSimpleName = getClass().getSimpleName();
        }
        return mSimpleName;
    }

    /**
     * 合并两个数据，以较新的版本为准，直接丢弃较旧的版本
     * @return 返回要保存的内容，默认为新的内容
     */
    protected T merge(T newOne,  T oldOne) {
        if (newOne.getSyncTime() < oldOne.getSyncTime()) {
            // 服务器上的内容比较旧
            oldOne.setSyncTime(newOne.getSyncTime());
            return oldOne;
        }
        return newOne;
    }

    /**
     * 将同步成功的数据保存到本地
     */
    public boolean save(T oldData, SyncModel syncModel) {
        oldData.setSyncId(syncModel.getId());
        oldData.setSyncStatus(0);
        try {
            oldData.setSyncTime(dateFormat.parse(syncModel.getUpdateTime()).getTime());
        } catch (ParseException e) {
            Logger.error(TAG(), "performMerge:save error", e);
        }

        return ApiManager.getDatabase().save(oldData) > 0;
    }

    /**
     * Rows never uploaded (sync_id=0) or still holding a pending change (sync_status<>0).
     */
    public ArrayList<T> getUnSyncedList() {
        return ApiManager.getDatabase().query(new QueryBuilder<>(getDataClass()).where("sync_id=0 OR sync_status<>0"));
    }

    public void delete(Syncable syncable) {
        ApiManager.getDatabase().delete(syncable);
    }
}
