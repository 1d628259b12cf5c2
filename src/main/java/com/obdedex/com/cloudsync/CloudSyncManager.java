/*
 * Keeps local records of each registered type in step with a per-user cards endpoint on a server,
 * and runs every network call on one background HandlerThread. startSync first pushes each
 * performer's unsynced rows. Only when there were none does it pull: it asks for the ids changed
 * since the stored update time, downloads them in batches of 50, and hands each to the
 * DataSyncPerformer registered for its type to merge. Every add, update and delete runs a pull
 * before its own request, so server changes are merged locally before the server copy changes. The
 * stored update time only moves forward.
 */
package com.obdedex.com.cloudsync;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obdedex.com.R;
import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CloudSyncManager {
	
	private static final String TAG = "SyncService";

	private static final String URL_SYNC_IDS = ApiUrls.buildFormattedUrl("v1", "/users/{{UID}}/cards");
	
	/**
	 * Preference key for the last server update time, which is sent as update_time so the server
	 * returns only later changes.
	 */
	private static final String KEY_SYNC_TIME = "cloud_sync_time";
	
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_UPDATE_TIME = "update_time";
	private static final String PARAM_IDS = "ids";
	
	private static final String ACTION_SYNC = "sync";
	/**
	 * Action value sent together with a batch of ids to fetch the full records.
	 */
	private static final Object ACTION_DOWNLOAD = "list";
	
	/**
	 * Registry shared by every caller, keyed by each performer's getType(); merges and saves look
	 * up their performer here by the record's type.
	 */
	private static final SparseArray<DataSyncPerformer> sSyncPerformers = new SparseArray<>();

	/**
	 * Cached copy of the stored update time, filled by getLastUpdateTime and moved only forward by
	 * saveLastUpdateTime.
	 */
	private String mLastUpdateTime;
	/** True only when the latest pullSync fetched every changed id. Touched on the sync thread. */
	private boolean mLastPullComplete;
	private Context mContext;

	private SparseArray<HttpService.RequestHandle> mHttpTasks;
    /**
     * Callbacks run on the sync thread at the end of each startSync task, whether or not a pull
     * took place.
     */
    private List<Runnable> mSyncPullCompleteActions = new ArrayList<>();
	
	/**
	 * Both are created on the first addSyncTask; tasks then run one after another, in the order
	 * they were posted, on this single thread.
	 */
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	
	private CloudSyncManager() {
		mContext = AppState.getInstance().getAppContext();
		mHttpTasks = new SparseArray<>();
	}
	
	/**
	 * Registering a second performer with the same type replaces the first.
	 */
	public static void addSyncPerformer(DataSyncPerformer performer) {
		sSyncPerformers.put(performer.getType(), performer);
	}

    /**
     * Null actions are dropped here, so the loop in startSync only guards against nulls as a
     * precaution.
     */
    public void addPullCompleteAction(Runnable action) {
        if (action != null) {
            mSyncPullCompleteActions.add(action);
        }
    }

    public void removePullCompleteAction(Runnable action) {
        mSyncPullCompleteActions.remove(action);
    }

    /**
     * Reads the preference once and caches it. While the preference is absent, this returns null
     * and reads it again on every call.
     */
    public String getLastUpdateTime() {
		if (mLastUpdateTime == null) {
			mLastUpdateTime = PrefsUtil.getStringPref(mContext, KEY_SYNC_TIME, null);
		}
		return mLastUpdateTime;
	}
	
	/**
	 * 只有新的不小于旧的，才需要更新。也就是说只能往后面更新最后修改的时间
	 */
	private boolean saveLastUpdateTime(final String updateTime) {
		if (TextUtils.isEmpty(updateTime)) {
			return false;
		}
		final String oldUpdated = getLastUpdateTime();
		if (!TextUtils.isEmpty(oldUpdated)) {
			Date oldDate = DensityUtil.parseDate(oldUpdated);
			Date newDate = DensityUtil.parseDate(updateTime);
			if (newDate.getTime() < oldDate.getTime()) {
				Logger.warn(TAG, "saveLastUpdateTime:" + updateTime + "<" + oldUpdated);
				return false;
			}
		}
		mLastUpdateTime = updateTime;
		return PrefsUtil.putStringPref(mContext, KEY_SYNC_TIME, updateTime);
	}
	
	/**
	 * Queues one push on the sync thread: a negative opt deletes, and any other value adds or
	 * updates through saveSync. Any Throwable is logged and swallowed, and the toast is shown only
	 * on success.
	 */
	public void pushSync(final Syncable syncable, final int opt) {
		Logger.verbose(TAG, "pushSync:syncable=" + syncable + ",opt=" + opt, new Throwable());
		addSyncTask(new Runnable() {
			
			@Override
			public void run() {
				
				boolean success = false;
				try {
					if (opt < 0) {
						success = deleteSync(syncable);
					} else {
						SyncModel result = saveSync(syncable, syncable.getSyncType());
						if (result != null) {
							success = true;
						}
					}
				} catch (Throwable e) {
					Logger.warn(TAG, "pushSync:", e);
				}
				
				if (success) {
					ToastUtil.show(null, R.string.msg_sync_success);
				}
			}
		});
	}

	/**
	 * The holder class is initialised on first use, and JVM class initialisation creates exactly
	 * one instance.
	 */
	public static CloudSyncManager getInstance() {
		return InstanceHolder.sInstance;
	}

	private static abstract class InstanceHolder {

		static CloudSyncManager sInstance = new CloudSyncManager();

	}
	
	public void startSync() {
		Logger.debug(TAG, "startSync");
		addSyncTask(new Runnable() {
			
			@Override
			public void run() {
				// 先上传本地未同步的
				int unSyncPerformers = 0;
				for (int i = 0; i < sSyncPerformers.size(); i++) {
					DataSyncPerformer performer = sSyncPerformers.valueAt(i);
					ArrayList<? extends Syncable> unSyncedList = performer.getUnSyncedList();
					if (unSyncedList != null && unSyncedList.size() > 0) {
                        unSyncPerformers++;
						saveAllSyncs(unSyncedList, performer.getType());
					}
				}

                // Each push made above has already run pullSync before its request, so a separate
                // pull is needed only when nothing was pushed.
                if (unSyncPerformers == 0) {
                    // 开始同步
                    pullSync();
                }
                // Iterates over a copy so that an action can add or remove actions without
                // disturbing the loop.
                for (Runnable action : new ArrayList<>(mSyncPullCompleteActions)) {
                    if (action != null) {
                        action.run();
                    }
                }
			}
		});
	}

	/**
	 * Returns null when the id request fails, and otherwise returns the downloaded models. The
	 * flag is cleared first, so any early return leaves it false.
	 */
	private List<SyncModel> pullSync() {
		Logger.debug(TAG, "pullSync");
		mLastPullComplete = false;
		IdsModel idsModel = getSyncIds();
		if (idsModel == null || idsModel.ids == null) {
			return null;
		}
		long[] ids = idsModel.ids;
		
		// 下载云端新增内容
		List<SyncModel> result = downloadSync(ids);

		if (result != null) {
			// 将云端内容merge到本地
			performMerge(result);

			// Only a full download saves update_time. For example, with 120 ids fetched in batches
			// of 50, 50 and 20, one failed batch leaves 70 or 100 models; the time then stays
			// where it was and the next pull asks from the old time again.
			if (result.size() == ids.length) {
				mLastPullComplete = true;
				saveLastUpdateTime(idsModel.update_time);
			}
		}

		return result;
	}
	
	/**
	 * Null entries are skipped. A RuntimeException from one model, such as an unregistered type,
	 * is logged and the loop goes on with the rest.
	 */
	private void performMerge(List<SyncModel> syncModels) {
		for (SyncModel model : syncModels) {
			if (model == null) continue;
			try {
				performMerge(model);
			} catch (RuntimeException e) {
				Logger.warn(TAG, "performMerge:", e);
			}
		}
	}
	
	/**
	 * Throws for an unregistered type; the list overload logs that and goes on with the rest of
	 * the list.
	 */
	private void performMerge(SyncModel model) {
		DataSyncPerformer performer = sSyncPerformers.get(model.getType());
		
		if (performer == null) {
			Logger.error(TAG, "performMerge:no performer found of type:" + model);
			throw new NullPointerException("no performer found of type:" + model.getType());
		}
		boolean result = performer.performMerge(model);
		Logger.debug(TAG, "performMerge:" + result + ": " + model);
	}

	/**
	 * The service is looked up by name on every call.
	 */
	private HttpService getHttpClient() {
		return RequestManager.getInstance().getService("CloudSyncService");
	}
	
	
	/**
	 * Sends the stored update time, which may be null on the first sync. A non-2xx status, an
	 * unparsable body or a body without data all give null.
	 */
	private IdsModel getSyncIds() {
		String url = getSyncUrl();
		HashMap<String, Object> params = new HashMap<>();
		params.put(PARAM_ACTION, ACTION_SYNC);
		params.put(PARAM_UPDATE_TIME, getLastUpdateTime());
		HttpService.HttpResponse response = getHttpClient().executeSync("get", url, params, null);
		if (response.statusCode >= 200 && response.statusCode < 300) {
			IdsResultModel ids = response.getObject2(IdsResultModel.class, null);
			if (ids == null || ids.getData() == null) {
				Logger.warn(TAG, "getSyncIds: model is null");
				return null;
			}
			return ids.getData();
		}
		return null;
	}
	
	/**
	 * For example, 120 ids are sent as slices [0,50), [50,100) and [100,120). One params map is
	 * reused, so each batch overwrites the ids entry. A failed batch is skipped without notice,
	 * and the list simply comes back shorter.
	 */
	private List<SyncModel> downloadSync(long[] ids) {
		String url = getSyncUrl();
		HashMap<String, Object> params = new HashMap<>();
		params.put(PARAM_ACTION, ACTION_DOWNLOAD);
		params.put(PARAM_UPDATE_TIME, getLastUpdateTime());
		List<SyncModel> result = new ArrayList<>();
		int batchSize = 50;
		for (int offset = 0; offset < ids.length;) {
			int batchEnd = Math.min(ids.length, offset + batchSize);
			long[] idsToProcess = Arrays.copyOfRange(ids, offset, batchEnd);
			offset = batchEnd;
			
			// The ids go out as Arrays.toString text, for example "[3, 7, 9]".
			params.put(PARAM_IDS, Arrays.toString(idsToProcess));

			HttpService.HttpResponse response = getHttpClient().executeSync("get", url, params, null);
			if (response.statusCode >= 200 && response.statusCode < 300) {
				SyncListResultModel model = response.getObject2(SyncListResultModel.class, null);
				if (model != null) {
					List<SyncModel> data = model.getData();
					if (data != null) {
						result.addAll(data);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Built on every call from the current session's uid, so a change of user applies to the next
	 * request.
	 */
	private static String getSyncUrl() {
		return ApiUrls.buildFormattedUrl("v1", "users/%d/cards", ApiManager.getUserSession().getUid());
	}
	
	/**
	 * A sync id of 0 means the record was never uploaded, so this returns true without sending a
	 * request.
	 */
	boolean deleteSync(Syncable syncable) {
		// 先同步，再删除
		pullSync();

		final long syncId = syncable.getSyncId();
		Logger.debug(TAG, "deleteSync:data=" + syncable);
		if (syncId == 0) {
			return true;
		}
		// 先更新本地状态
		syncable.setSyncStatus(-1);
		ApiManager.getDatabase().save(syncable);

		String url = getSyncUrl() + "/" + syncId;
		HashMap<String, Object> params = new HashMap<>();
		HttpService.HttpResponse response = getHttpClient().executeSync("delete", url, params, null);
		if (response.statusCode >= 200 && response.statusCode < 300) {
			SyncResultModel model = response.getObject2(SyncResultModel.class, null);
			if (model == null || model.getData() == null) {
				Logger.error(TAG, "deleteSync:parse response failed");
				return false;
			}
			SyncModel syncModel = model.getData();
			// The local row is removed only when the server reports error code 0.
			boolean success = model.getError() == 0;
			if (success) {
				// 更新本地数据
				DataSyncPerformer performer = sSyncPerformers.get(syncable.getSyncType());
				if (performer != null) {
					performer.delete(syncable);
				}
				// The time advances only after a full pull, so the stored time never moves past
				// changes the last pull failed to fetch.
				if (mLastPullComplete) {
					saveLastUpdateTime(syncModel.getUpdateTime());
				}
				onSyncSuccess(syncModel);
			}
			
			return success;
		} else {
			Logger.debug(TAG, "deleteSync:request error:" + response.statusCode, response.error);
			return false;
		}
	}
	
	/**
	 * Returns null for a null input, a failed request or response, an unregistered type or a
	 * failed local save.
	 */
	SyncModel addSync(final Syncable syncable, int type) {
		Logger.debug(TAG, "addSync:type=" + type + ", data=" + syncable);
		if (syncable == null) {
			return null;
		}
		// 先同步再新增
		pullSync();

		// 先更新本地状态
		syncable.setSyncStatus(1);
		ApiManager.getDatabase().save(syncable);
		
		String url = getSyncUrl();
		
		HashMap<String, Object> params = new HashMap<>();

		String content = GsonProvider.getGson().toJson(syncable);
		params.put(PARAM_TYPE, type);
		params.put("content", content);
		HttpService.HttpResponse response = getHttpClient().executeSync("post", url, params, null);

		if (response.statusCode >= 200 && response.statusCode < 300) {
			SyncResultModel model = response.getObject2(SyncResultModel.class, null);
			if (model == null) {
				Logger.error(TAG, "addSync:parse response failed");
				return null;
			}
			DataSyncPerformer performer = sSyncPerformers.get(type);
			if (performer == null) {
				Logger.error(TAG, "performMerge:no performer found of type:" + type);
				return null;
			}
			SyncModel syncModel = model.getData();
			if (!performer.save(syncable, syncModel)) {
				return null;
			}
            if (mLastPullComplete) {
                saveLastUpdateTime(syncModel.getUpdateTime());
            }
			onSyncSuccess(syncModel);
			return syncModel;
		}
		
		Logger.debug(TAG, "addSync:request error:" + response.statusCode, response.error);
		return null;
	}
	
	/**
	 * Sends the whole record as JSON content in a PUT to the record's own URL. It has the same
	 * null results as addSync.
	 */
	private SyncModel updateSync(Syncable syncable, int type) {
		if (syncable == null) {
			return null;
		}
		pullSync();

		Logger.debug(TAG, "updateSync:type=" + type + ", data=" + syncable);
		// 先更新本地状态
		syncable.setSyncStatus(1);
		ApiManager.getDatabase().save(syncable);

		String url = getSyncUrl() + "/" + syncable.getSyncId();
		
		HashMap<String, Object> params = new HashMap<>();
		
		String content = GsonProvider.getGson().toJson(syncable);
		params.put("content", content);
		HttpService.HttpResponse response = getHttpClient().executeSync("put", url, params, null);
		if (response.statusCode >= 200 && response.statusCode < 300) {
			SyncResultModel model = response.getObject2(SyncResultModel.class, null);
			if (model == null) {
				Logger.error(TAG, "updateSync:parse response failed");
				return null;
			}
			SyncModel syncModel = model.getData();
			DataSyncPerformer performer = sSyncPerformers.get(type);
			if (performer == null) {
				Logger.error(TAG, "performMerge:no performer found of type:" + model);
				return null;
			}
			if (!performer.save(syncable, syncModel)) {
				return null;
			}
			onSyncSuccess(syncModel);
			if (mLastPullComplete) {
				saveLastUpdateTime(syncModel.getUpdateTime());
			}
			
			return syncModel;
		}
		
		Logger.debug(TAG, "updateSync:request error:" + response.statusCode, response.error);
		return null;
	}

	/**
	 * A sync id of 0 means the record has no server copy yet, so it is added; otherwise the
	 * existing server copy is updated.
	 */
	SyncModel saveSync(Syncable syncable, int type) {
		if (syncable == null) {
			return null;
		}
		if (syncable.getSyncId() == 0) {
			return addSync(syncable, type);
		} else {
			return updateSync(syncable, type);
		}
	}
	
	/**
	 * Rows with a positive status are uploaded. Status 0 or below goes to deleteSync, which sends
	 * no request when the row has no sync id.
	 */
	void saveAllSyncs(Collection<? extends Syncable> syncables, int type) {
		for (Syncable syncable : syncables) {
			if (syncable.getSyncStatus() > 0) {
				getInstance().saveSync(syncable, type);
			} else {
				getInstance().deleteSync(syncable);
			}
		}
	}
	
	/**
	 * Empty hook, called after each successful add, update or delete with the server's model.
	 */
	protected void onSyncSuccess(SyncModel syncModel) {}
	
	/**
	 * Synchronized so that concurrent callers create only one thread and handler.
	 */
	public synchronized void addSyncTask(Runnable task) {
		if (mHandlerThread == null || mHandler == null) {
			if (mHandlerThread == null) {
				mHandlerThread = new HandlerThread("cloudSync", 5);
				mHandlerThread.start();
			}
			mHandler = new Handler(mHandlerThread.getLooper());
		}
		mHandler.post(task);
	}
	
	/**
	 * Stops the thread's looper. Any Throwable from quit is ignored.
	 */
	public void shutdown() {
		if (mHandlerThread != null) {
			try {
				mHandlerThread.quit();
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * Typed wrappers that give getObject2 the generic type to parse into. The field names of
	 * IdsModel match the keys in the server's JSON.
	 */
	static class SyncResultModel extends ResultModel<SyncModel> {}
	static class SyncListResultModel extends ResultModel<List<SyncModel>> {}
	static class IdsResultModel extends ResultModel<IdsModel> {}
	static class IdsModel {
		public long[] ids;
		public String update_time;
	}
	
}
