/*
 * Runs project uploads on one lazily started background thread and tracks at most one uploader per
 * event id. startSync cancels any earlier uploader for the same event, queues a new one on the
 * worker, records it and tells every registered listener. notifyFinished later, on the handler
 * made at construction, tells listeners the uploader is gone and drops it from the map.
 * getUploader uses the tracked uploader's step and result code to return it, forget it, or start a
 * fresh upload.
 */
package com.obdedex.com.editor.projectsync;

import android.os.Handler;
import android.os.HandlerThread;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 保持上传线程唯一
 */

public class ProjectSyncManager {

    public static final String TAG = "ProjectSyncTask";


    /**
     * Created eagerly, so the constructor's no-argument Handler binds to the looper of whichever
     * thread first loads this class.
     */
    private static ProjectSyncManager instance = new ProjectSyncManager();

    private HandlerThread workThread;
    private Handler workHandler;
    private Handler mainHandler;

    private final Map<String, ProjectUploader> uploaders = new HashMap<String, ProjectUploader>();
    private final Set<SyncListener> listeners = new LinkedHashSet<SyncListener>();

    private ProjectSyncManager(){
        mainHandler = new Handler();
    }

    public static ProjectSyncManager getInstance() {
        return instance;
    }



    public ProjectUploader startSync(ProjectModel model){
        Logger.log(TAG,"sync:model="+model);
        return startSync(model,null);
    }

    public ProjectUploader startSync(ProjectModel model, ProjectUploader.UploadListener listener){

        Logger.log(TAG,"sync:model="+model);
        // Cancelling and unqueuing the previous uploader keeps two uploads for the same event from
        // running one after the other.
        ProjectUploader uploader = uploaders.get(model.getEventId());
        if(uploader!=null){
            uploader.cancel();
            workHandler.removeCallbacks(uploader);
        }
        uploader = new ProjectUploader(model);
        uploader.setListener(listener);

        post(uploader);
        uploaders.put(model.getEventId(),uploader);

        synchronized (listeners){
            for (SyncListener l: listeners){
                l.onUploaderAdded(uploader);
            }
            return uploader;
        }

    }

    /**
     * A null model is ignored; otherwise the listener calls and map removal run on mainHandler's
     * thread, not the worker.
     */
    void notifyFinished(final ProjectModel model) {
        if(model==null){
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String eventId = model.getEventId();
                ProjectUploader uploader = uploaders.get(eventId);

                synchronized (listeners){
                    for (SyncListener l: listeners){
                        l.onUploaderRemoved(uploader);
                    }
                }

                uploaders.remove(eventId);

            }
        });
    }

    void post(Runnable r){
        postDelayed(r,0);
    }

    /**
     * A delay of zero or less posts for immediate running; only the positive case uses
     * postDelayed.
     */
    private void postDelayed(Runnable r,long delay){
        ensureWorker();
        if(delay>0){
            workHandler.postDelayed(r,delay);
        }else{
            workHandler.post(r);
        }
    }

    /**
     * The thread is created and started once; the handler is rebuilt only when the thread is new
     * or the handler is missing.
     */
    private void ensureWorker() {
        if(workThread==null){
            workThread = new HandlerThread(TAG);
            workThread.start();
            workHandler = null;
        }
        if(workHandler==null){
            workHandler = new Handler(workThread.getLooper());
        }
    }

    /**
     * This uploader is never put in the map, so listeners are not told and getUploader cannot find
     * it.
     */
    public void syncUserImages(ProjectModel model) {
        Logger.log(TAG,"syncUserImages:model="+model);
        ProjectUploader t = new ProjectUploader(model);
        t.setOnlyUploadUserImages(true);
        post(t);
    }

    public ProjectUploader getUploader(ProjectModel model) {
        Logger.log(TAG,"getUploader:"+model);
        if(model==null){
            return null;
        }
        ProjectUploader uploader = uploaders.get(model.getEventId());
        if (uploader!=null){
            // Step 5 means finished: the entry is removed, then result code 0 gives null, while
            // any other code starts a new upload for the same model.
            if(uploader.getStep()==5){
                // 上传完成
                uploaders.remove(model.getEventId());

                if(uploader.getResultCode()==0){
                    Logger.log(TAG,"getUploader: uploader complete ");
                    return null;
                }else{
                    Logger.log(TAG,"getUploader: uploader complete and has error, re upload");
                    return startSync(model);
                }

            }
        }else if(!model.isSaved()){
            Logger.log(TAG,"getUploader: uploader not exists, create");
            return startSync(model);
        }
        Logger.log(TAG,"getUploader: uploader is null");
        return uploader;
    }


    public void addListener(SyncListener listener){
        if(listener==null){
            return;
        }
        synchronized (listeners){
            listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener){
        if(listener==null){
            return;
        }
        synchronized (listeners){
            listeners.remove(listener);
        }
    }

    public interface SyncListener{

        void onUploaderAdded(ProjectUploader uploader);

        void onUploaderRemoved(ProjectUploader uploader);
    }

}
