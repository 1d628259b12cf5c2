/*
 * Keeps one shared instance that runs ProjectUploader runnables one after another on a lazily
 * started background HandlerThread and tracks the active uploader for each model's event id. sync
 * cancels and dequeues any uploader already held for that id, queues a new one, stores it, and
 * tells the listeners. completeUploader reports completion through a second handler and then drops
 * the entry. getUploader uses the stored uploader's step and failure code to decide whether to
 * return it, start a new upload, or return null.
 */
package com.obdedex.com.editor.sync;

import android.os.Handler;
import android.os.HandlerThread;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.log.Lg;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 作品同步任务
 */
public class ProjectSyncTask {

    public static final String TAG = "ProjectSyncTask";

    /**
     * Created when the class loads, so the Handler field below is bound to the looper of whichever
     * thread first loads this class.
     */
    private static ProjectSyncTask sInstance = new ProjectSyncTask();

    public static ProjectSyncTask getInstance() {
        return sInstance;
    }

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private Handler mMainHandler = new Handler();

    /**
     * Holds at most one uploader per event id. Unlike the listener set, it is used without a lock.
     */
    private final Map<String, ProjectUploader> mRunningUploaders = new HashMap<>();
    private final Set<OnTaskChangeListener> mListeners = new LinkedHashSet<>();

    private ProjectSyncTask(){
    }

    /**
     * 同步
     * @param model
     */
    public ProjectUploader sync(ProjectModel model){
        Lg.i(TAG, "sync:model=" + model);
        return sync(model, null);
    }

    public ProjectUploader sync(ProjectModel model, ProjectUploader.UploadListener listener){
        Lg.i(TAG, "sync:model=" + model);
        ProjectUploader oldUploader = mRunningUploaders.get(model.getEventId());
        if (oldUploader != null) {
            // Cancelling stops the old upload, and removing its callback stops a still-queued copy
            // from running. mHandler is already set here, because the old uploader was queued
            // through post.
            oldUploader.cancel();
            mHandler.removeCallbacks(oldUploader);
        }

        ProjectUploader uploader = new ProjectUploader(model);
        uploader.setUploadListener(listener);
        post(uploader);

        // Stored after queuing, which replaces any old entry for the same id.
        mRunningUploaders.put(model.getEventId(), uploader);

        // Listeners run on the caller's thread, in the order they were added.
        synchronized (mListeners) {
            for (OnTaskChangeListener l : mListeners) {
                l.onTaskAdd(uploader);
            }
        }
        return uploader;
    }

    void post(Runnable r) {
        post(r, 0);
    }

    private void post(Runnable r, long delayMillis) {
        initHandler();
        // A delay of zero or less is queued right away with post.
        if (delayMillis > 0) {
            mHandler.postDelayed(r, delayMillis);
        } else {
            mHandler.post(r);
        }
    }

    private void initHandler() {
        if (mHandlerThread == null) {
            // The thread starts on first use, and mHandler is reset so it gets rebuilt on the new
            // thread's looper.
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mHandler = null;
        }
        if (mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    void completeUploader(final ProjectModel model) {
        if (model != null) {
            // Runs on mMainHandler. Listeners may get null if no uploader is stored for the id,
            // and the entry is removed only after they are notified.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String eventId = model.getEventId();
                    ProjectUploader uploader = mRunningUploaders.get(eventId);
                    synchronized (mListeners) {
                        for (OnTaskChangeListener l : mListeners) {
                            l.onTaskComplete(uploader);
                        }
                    }
                    mRunningUploaders.remove(eventId);
                }
            });
        }
    }

    public void syncUserImages(ProjectModel model) {
        Lg.i(TAG, "syncUserImages:model=" + model);

        // This uploader is neither stored in the map nor announced to listeners, so getUploader
        // and sync never see it.
        ProjectUploader uploader = new ProjectUploader(model);
        uploader.setOnlyUploadUserImages(true);
        post(uploader);
    }

    public ProjectUploader getUploader(ProjectModel model) {
        Lg.i(TAG, "getUploader:" + model);
        ProjectUploader uploader = mRunningUploaders.get(model.getEventId());
        if (uploader != null) {
            // step 5: upload finished
            if (uploader.getCurrentStep() == 5) {
                // A finished uploader is dropped either way. A failure code of 0 means success and
                // returns null, while any other code starts a new sync.
                mRunningUploaders.remove(model.getEventId());

                if (uploader.getFailedCode() == 0) {
                    Lg.i(TAG, "getUploader: uploader complete ");
                    return null;
                } else {
                    Lg.i(TAG, "getUploader: uploader complete and has error, re upload");
                    return sync(model);
                }
            } else {
                Lg.i(TAG, "getUploader: uploader is running");
                return uploader;
            }
        } else {
            // With no stored uploader, an upload starts only if the resources are not uploaded or
            // the model is not saved. Otherwise nothing is pending and null is returned.
            if (!model.isResourceUploaded() || !model.isSaved()) {
                Lg.i(TAG, "getUploader: uploader not exists, create");
                return sync(model);
            } else {
                Lg.i(TAG, "getUploader: uploader is running");
                return null;
            }
        }
    }

    public void addTaskChangeListener(OnTaskChangeListener listener) {
        // A null listener is ignored, and adding the same listener twice has no effect because the
        // set keeps one copy.
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeTaskChangeListener(OnTaskChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public interface OnTaskChangeListener {
        void onTaskAdd(ProjectUploader uploader);
        void onTaskComplete(ProjectUploader uploader);
    }

}
