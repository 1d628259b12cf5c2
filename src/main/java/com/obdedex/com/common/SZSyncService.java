/*
 * Runs project syncing and downloading in the background, driven by action intents. Static helpers
 * build those intents and onStart routes each action: sync one project, sync every project that
 * still needs saving, or download and then sync all. Download and sync-all stop the service with
 * their own startId once finished, and a finished download always triggers a sync-all. The service
 * registers as a crash listener from onCreate to onDestroy and stops itself when a crash is
 * reported.
 */
package com.obdedex.com.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.util.CrashHandler;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SZSyncService extends Service implements CrashHandler.CrashListener {
	private static final String ACTION_UPLOAD = "com.ishouzhang.danye.common.action.UPLOAD";
	private static final String ACTION_SYNC = "com.ishouzhang.danye.common.action.SYNC";
	private static final String ACTION_SYNC_ALL = "com.ishouzhang.danye.common.action.SYNC_ALL";
	private static final String ACTION_DOWNLOAD = "com.ishouzhang.danye.common.action.DOWNLOAD";

	/**
	 * 下载完成广播
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE";


	private static final String ACTION_SAVE_INFO = "com.ishouzhang.danye.common.action.SAVE_INFO";

	/**
	 * Holds either a local project id string or a parcelable ProjectModel; getProjectFromIntent
	 * accepts both.
	 */
	private static final String PARAM2 = "com.ishouzhang.danye.common.extra.PARAM2";

	private static final String TAG = "SZSyncService";
	private static final String ACTION_UPDATE_USER = "com.ishouzhang.danye.common.action.UPDATE_USER";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Paired with the removal in onDestroy, so handle() is only called while the service
		// exists.
		CrashHandler.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CrashHandler.getInstance().removeListener(this);
	}

	/**
	 * 保存并同时渠道远程网站制作一个作品
	 */
	@Deprecated
	public static void saveAndSync(Context context, ProjectModel model) {
		// A null model, empty title or missing local id returns silently: nothing is saved or
		// synced.
		if (model == null) {
			return;
		}

		if (TextUtils.isEmpty(model.getTitle())) {
			return;
		}

		String id = model.getLocalId();
		if (TextUtils.isEmpty(id)) {
			return;
		}

		// Marking the project as needing a save also lets a later sync-all pick it up.
		model.setNeedSave(true);

		// 先保存
		ApiManager.getLocalService().saveProject(model, false);

		// 后同步
		Intent intent = new Intent(context, SZSyncService.class);
		intent.setAction(ACTION_SYNC);
		// Only the id is sent; the service reloads the project from the local store.
		intent.putExtra(PARAM2, id);

		context.startService(intent);
	}

	/**
	 * 上传制作好的作品
	 */
	public static void startSyncAll(Context context) {
		LogHelper.Logger.log(TAG, "startSyncAll: login=" + ApiManager.getUserSession().isLoggedIn());
		// Sync-all needs a logged-in user; otherwise no intent is sent.
		if (!ApiManager.getUserSession().isLoggedIn()) {
			return;
		}

		try {
			Intent intent = new Intent(context, SZSyncService.class);
			intent.setAction(ACTION_SYNC_ALL);

			// Any exception from startService is caught and ignored, so callers never see it.
			context.startService(intent);
		} catch (Exception e) {
		}
	}

	private ProjectModel getProjectFromIntent(Intent intent) {
		String id = intent.getStringExtra(PARAM2);
		// A non-empty string id wins; otherwise the parcelable extra is returned, which may be
		// null.
		if (!TextUtils.isEmpty(id)) {
			return ApiManager.getLocalService().findByLocalId(id);
		}

		return intent.getParcelableExtra(PARAM2);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent skips dispatch and goes straight to the superclass.
		if (intent == null) {
			super.onStart(intent, startId);
			return;
		}

		final String action = intent.getAction();
		switch (action) {
			case ACTION_SYNC:
				ProjectModel project = getProjectFromIntent(intent);
				handleActionSync(project, startId);
				// Sync returns before super.onStart, while download and sync-all fall through to
				// it; any other action only reaches super.onStart.
				return;
			case ACTION_DOWNLOAD:
				handleActionDownload(startId);
				break;
			case ACTION_SYNC_ALL:
				handleActionSyncAll(startId);
				break;
		}
		super.onStart(intent, startId);
	}

	private void handleActionDownload(final int startId) {
		ProjectDownloadService service = ProjectDownloadService.getInstance();
		// A download request that arrives while one is running is ignored.
		if (service.isLoading()) {
			return;
		}
		service.start(new ProjectDownloadService.SyncCallback() {
			@Override
			public void onComplete() {
				// 下载完成广播
				sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE));

				// 下载完成后立即同步
				startSyncAll(SZSyncService.this);
				// stopSelf(startId) stops the service only if no newer start request has arrived.
				stopSelf(startId);
				LogHelper.Logger.log("SZSyncService", "handleActionDownload$$onLoadComplete");
			}

			@Override
			public void onError(String message, int e) {

				Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
				intent.putExtra("error", e);
				intent.putExtra("msg", message);
				sendBroadcast(intent);

				// 下载结束后立即同步
				startSyncAll(SZSyncService.this);
				stopSelf(startId);
				LogHelper.Logger.log("SZSyncService", "handleActionDownload$$onLoadError:" + message);
			}
		});

	}

	private void handleActionSyncAll(final int startId) {

		// 挑出需要保存的作品：未同步过的，或有待上传用户图片的
		Observable.create(new Observable.OnSubscribe<ProjectModel>() {
			public void call(Subscriber<? super ProjectModel> subscriber) {
				List<ProjectModel> list = ApiManager.getLocalService().getProjects();
				for (ProjectModel project : list) {
					if (!project.isNeedSave()) {
						continue;
					}

					List<ProjectModel.UserFile> files = ProjectFileStore.queryNotUploaded(project.getLocalId());
					LogHelper.Logger.log(TAG, "startSyncAll: model=" + project.getLocalId() + ", imgs=" + files);
					if(files != null) {
						// Pending files are attached so onNext on the main thread can read them
						// without a second query.
						project.setUserFiles(new ArrayList<>(files));
					}

					if (!project.isSaved()) {
						subscriber.onNext(project);
					} else if (files != null && files.size() > 0) {
						subscriber.onNext(project);
					}
				}
				subscriber.onCompleted();
			}

		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ProjectModel>() {
			public void onCompleted() {
				// The service stops only after every project has been emitted; an error is logged
				// and does not stop it.
				stopSelf(startId);
			}

			public void onError(Throwable e) {
				LogHelper.Logger.logError(TAG, "handleSyncAll:onError", e);
			}

			public void onNext(ProjectModel project) {
				ProjectSyncManager syncHelper = ProjectSyncManager.getInstance();
				List<ProjectModel.UserFile> files = project.getUserFiles();
				// An unsaved project gets a full sync; a saved one only has its pending images
				// uploaded.
				if (!project.isSaved()) {
					syncHelper.startSync(project);
				} else if (files != null && files.size() > 0) {
					syncHelper.syncUserImages(project);
				}
			}
		});
	}

	private void handleActionSync(ProjectModel project, int startId) {
		ProjectSyncManager syncHalper = ProjectSyncManager.getInstance();
		syncHalper.startSync(project);
	}

	@Override
	public boolean handle(Throwable e) {
		stopSelf();
		return true;
	}

	public static void startDownload(Context context) {
		Intent intent = new Intent(context, SZSyncService.class);
		intent.setAction(ACTION_DOWNLOAD);

		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
