/*
 * Backs a view that works on projects of one book. It loads that book's project list off the main
 * thread, tracks the current project and its index, and lets the view step forward and back, edit,
 * copy, move, delete and refresh. Background work runs through RxJava on a new thread, and results
 * arrive on the main thread. Network and local-service calls return HttpService request handles;
 * these are kept in fields so a cancel action registered with the view can stop them. The enabled
 * flag gates loading and navigation, and the view receives progress, refresh and selection
 * callbacks.
 */
package com.obdedex.com.share.listener;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.account.project.ProjectCopyMission;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.myevents.bookedit.MyBookEventsContract;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class ProjectPresenter implements MyBookEventsContract{
    private static final String TAG = "MyProjectPresenter";
    Context context;
    /**
     * Taken once from the first project; setProject does not change it, so later loads still list
     * this book.
     */
    private int bookId;
    private MyBookEventsContract.MyBookEventsContractView view;
    private ProjectModel project;
    /**
     * When false, loadProjects, next, previous, hasNext, hasPrevious and refreshThenRemove do
     * nothing or return false.
     */
    private boolean enabled;

    /**
     * Null until the first load delivers a list; navigation and removeCurrent check for that.
     */
    private List<ProjectModel> projects;
    /**
     * Index of project within projects; it is updated only when the project is found there.
     */
    private int currentIndex;
    /**
     * Set while loadPages waits for a response and cleared in the handler; a new loadPages cancels
     * a pending one.
     */
    private HttpService.RequestHandle pageRequest;

    //读取json
    private HttpService.RequestHandle jsonRequest;

    //复制和移动
    private Subscription copySubscription;
    /**
     * Kept so the previous dialog can be dismissed before a new one is shown.
     */
    private ChooseBookDialog moveDialog;

    public ProjectPresenter(ProjectModel project , MyBookEventsContract.MyBookEventsContractView view , Context ctx , boolean enabled) {
        this.context = ctx;
        this.project = project;
        this.bookId = this.project.getBookId();
        this.view = view;
        this.enabled = enabled;

        // Starts the first list load right away, so projects fills in asynchronously after
        // construction.
        loadProjects(null);
    }

    /**
     * 读取项目列表
     */
    private void loadProjects(final Runnable callback) {
        if(!isEnabled()) {
            return;
        }
        if(view != null) {
            view.addCancelAction(null);
        }
        Observable
                .create(new Observable.OnSubscribe<List<ProjectModel>>() {
                    @Override
                    public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                        // Runs on a new thread; the book is looked up by the id saved in the
                        // constructor.
                        List<ProjectModel> projects = BookManager.listProjects(BookManager.getBookById(bookId));
                        subscriber.onNext(projects);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<List<ProjectModel>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(List<ProjectModel> projects) {
                                ProjectPresenter.this.projects = projects;
                                // A null result becomes a list holding only the current project,
                                // so navigation still has one item.
                                if(ProjectPresenter.this.projects == null) {
                                    ProjectPresenter.this.projects = new ArrayList<>();
                                    if(project != null) {
                                        ProjectPresenter.this.projects.add(project);
                                    }
                                }
                                // The lookup uses equals; if the project is not in the list,
                                // currentIndex keeps its previous value (0 at first).
                                int index = ProjectPresenter.this.projects.indexOf(project);
                                if(index >=0) {
                                    currentIndex = index;
                                }
                                if(view != null) {
                                    view.refresh();
                                }
                                // The callback runs on the main thread after the view refresh,
                                // once the new list is in place.
                                if(callback != null) {
                                    callback.run();
                                }
                            }
                        }
                );
    }


    @Override
    public void setProject(ProjectModel project) {
        this.project = project;
        if(this.project == null) {

        }else if(projects != null) {
            // Replaces the matching entry so the list holds the new object. Before the first load,
            // it loads and then replaces.
            int idx = projects.indexOf(this.project);
            if(idx >= 0) projects.set(idx, this.project);
        }else {
            loadProjects(new Runnable() {
                @Override
                public void run() {
                    int idx = projects.indexOf(ProjectPresenter.this.project);
                    if(idx >= 0) projects.set(idx, ProjectPresenter.this.project);
                }
            });
        }
    }

    public ProjectModel getProject() {
        // Returns null when no view is attached, even if a project is held.
        if(view != null) {
            return project;
        }
        return null;
    }

    @Override
    public void editProject(final String fromWhere) {
        //先读数据
        String uploadData = ProjectService.loadUploadData(project);

        // The editor opens directly only when the stored upload data is non-empty and not "{}",
        // and needUpdate is 0 or less. Otherwise the JSON is fetched from the server first.
        boolean need_update = false;

        //检查是否和服务器端一致,需要更新
        need_update = TextUtils.isEmpty(uploadData);
        need_update = need_update || TextUtils.equals("{}",uploadData);
        need_update = need_update || project.getNeedUpdate() > 0 ;

        if (!need_update) {
            openEditor(project,fromWhere);
        } else {
            // Marked saved and uploaded before the fetch, so a later save treats the fetched data
            // as current.
            project.setSaved(true);
            project.setResourceUploaded(true);

            String backupData = ProjectService.readBackupJson(project);
            // The fallback data is the backup JSON, then the local data file, then "{}" if reading
            // the file fails.
            if (backupData == null) {
                backupData = "{}";
                try {
                    backupData = FileUtils.readText(ProjectService.getDataFileById(project.getLocalId()));
                } catch (IOException e) {
                    // 读取失败时使用空数据
                }
            }
            Logger.log(TAG,"editMyProject:json data is empty ");

            final String defaultData = backupData;

            //读取json
            jsonRequest = ApiManager
                    .getDefaultRequest()
                    .requestString(project.getJsonUrl(), null, null, new HttpService.ResponseCallback<String>() {
                        @Override
                        public HttpService.RequestHandle onSuccess(String s) {
                            // Progress is hidden before the cancel check, so it also closes for a
                            // cancelled request.
                            hideProgress();
                            // The cancel action sets jsonRequest to null, so a response arriving
                            // after cancellation is ignored.
                            if(jsonRequest == null || jsonRequest.isCancelled()) {
                                return null;
                            }
                            // Non-empty server text wins; otherwise existing JSON is kept, and
                            // only an empty result falls back to defaultData.
                            if(!TextUtils.isEmpty(s))
                                project.setJsonData(s);
                            if (TextUtils.isEmpty(project.getJsonData())) {
                                project.setJsonData(defaultData);
                            }
                            // Clearing needUpdate and saving means the next editProject opens the
                            // editor without fetching again.
                            project.setNeedUpdate(0);
                            ApiManager.getLocalService().saveWithUploadData(project);
                            openEditor(project,fromWhere);
                            return null;
                        }

                        @Override
                        public HttpService.RequestHandle onError(String s, int e) {
                            hideProgress();
                            if(jsonRequest == null || jsonRequest.isCancelled()) {
                                return null;
                            }
                            //如果数据文件找不到,创建新文件
                            if(Math.abs(e) == 404) {
                                project.setJsonData(defaultData);
                                ApiManager.getLocalService().saveWithUploadData(project);
                                openEditor(project, fromWhere);
                                return null;
                            } else {
                                // Any other error shows the message with its code and does not
                                // open the editor.
                                ToastUtil.show(null,s + "("+e+")");
                            }
                            return null;
                        }
                    });
            // view is used without a null check here, so this branch needs an attached view.
            view.addCancelAction(new Runnable() {
                @Override
                public void run() {
                    jsonRequest.cancel();
                    jsonRequest = null;
                }
            });
        }
    }

    private void openEditor(ProjectModel project,String fromWhere) {
        // The view context is cast to Activity and the editor starts for a result with request
        // code 88.
        EditorActivity.openForResult((Activity)view.getViewContext(),project,88 , fromWhere);
    }

    @Override
    public void copyProject() {
        copySubscription=Observable.
                create(new Observable.OnSubscribe<ProjectModel>() {
                    @Override
                    public void call(Subscriber<? super ProjectModel> subscriber) {
                        // Skips the work when the subscriber has already unsubscribed before the
                        // thread runs.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        try {
                            Date currentTime = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");

                            // The mark time is written on the source project, in yyyy-MM-dd
                            // HH:mm:ss form, before it is copied.
                            project.setMarkTime(formatter.format(currentTime));
                            ProjectModel newData = ProjectCopyMission.copyProject(project, true);
                            // 已取消时撤销复制结果
                            if(copySubscription == null || copySubscription.isUnsubscribed()) {
                                ProjectCopyMission.rollbackProject(null,newData);
                                newData = null;
                            }
                            subscriber.onNext(newData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                        // onCompleted is called on both the success and the error path.
                        subscriber.onCompleted();
                    }
                }).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ProjectModel>() {
                    @Override
                    public void onCompleted() {
                        // Both terminal callbacks hide progress and clear copySubscription, so a
                        // later cancel action does nothing.
                        hideProgress();
                        copySubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(null,view.getViewContext().getString(R.string.msg_copy_project_failed));
                        Logger.log(TAG,"copyProject$onError",e);
                        hideProgress();
                        copySubscription = null;
                    }

                    @Override
                    public void onNext(ProjectModel project) {
                        if ( project != null) {
                            // A null copy, from rollback or failure, shows the failure toast
                            // instead of reporting a project.
                            view.onProjectMoved(project);
                        } else {
                            ToastUtil.show(null,view.getViewContext().getString(R.string.msg_copy_project_failed));
                        }
                    }
                });
        view.addCancelAction(new Runnable() {
            @Override
            public void run() {
                // Unsubscribing also makes the background check roll back a copy that finishes
                // afterwards.
                if(copySubscription != null)copySubscription.unsubscribe();
                copySubscription = null;
            }
        });

    }

    @Override
    public void deleteProject() {
        final HttpService.RequestHandle request = ApiManager.getLocalService().deleteProject(project, new HttpService.ResponseCallback<String>() {
            @Override
            public HttpService.RequestHandle onSuccess(String s) {
                ToastUtil.show(null,s);
                hideProgress();
                // Only a successful delete removes the project from the list; an error just shows
                // the message.
                onDeleteDone();
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String s, int e) {
                ToastUtil.show(null,s);
                hideProgress();
                return null;
            }
        });
        // A cancel action is registered only when the local service returned a handle; cancelling
        // also calls view.onSyncFinished.
        if(request != null) {
            view.addCancelAction(new Runnable() {
                @Override
                public void run() {
                    request.cancel();
                    view.onSyncFinished();
                }
            });
        }
    }

    private void onDeleteDone() {
        //移除
        removeCurrent();
    }

    private void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void moveProject() {
        // Any dialog still open is dismissed first; a failed dismiss is logged and does not stop
        // the new dialog.
        if (moveDialog!=null) {
            try {
                moveDialog.dismissAllowingStateLoss();
            }catch (Exception e) {
                Logger.log(TAG,"onClick:BTN_MOVE_PROJECT",e);
            }
        }

        moveDialog = ChooseBookDialog.newInstance(project);
        // The presenter's context is cast to AppCompatActivity to reach its fragment manager.
        moveDialog.show(
                ((AppCompatActivity)context).getSupportFragmentManager(),
                "move_event"
        );

        StatUtil.trackEvent(null,"EVENT_CLICK_JOURNAL_MOVE");
    }

    public void next() {
        if(!enabled) {
            return;
        }
        // hasNext also returns false while projects is null, so currentIndex never runs past the
        // list.
        if(hasNext()) {
            currentIndex++;
            showCurrent();
        }
    }

    public void previous() {
        if(!enabled) {
            return;
        }
        if(hasPrevious()) {
            currentIndex--;
            showCurrent();
        }
    }

    protected void showCurrent() {
        // Callers must keep currentIndex within the list; next, previous and removeCurrent check
        // this before calling.
        project = projects.get(currentIndex);
        ProjectModel proj_temp = project;
        if(view != null) {
            // proj_temp is never read; only the view callback uses the newly selected project.
            view.onProjectSelected(project);
        }
    }

    public boolean hasNext() {
        if(projects == null) {
            return false;
        }
        if(!enabled) {
            return false;
        }

        // For a list of 3, indexes 0 and 1 have a next item and index 2 does not.
        return currentIndex < projects.size() -1 ;
    }

    public boolean hasPrevious() {
        if(projects == null) {
            return false;
        }

        if(!enabled) {
            return false;
        }

        return currentIndex > 0;
    }

    /**
     * Reloads the list first and then removes the current project from the fresh list in the
     * callback.
     */
    public void refreshThenRemove() {
        if(!enabled) {
            return;
        }
        loadProjects(new Runnable() {
            @Override
            public void run() {
                removeCurrent();
            }
        });
    }

    private void removeCurrent(){
        if(projects == null) return;
        // Removal uses equals and leaves currentIndex unchanged. With A,B,C and B at index 1, the
        // list becomes A,C and index 1 now shows C.
        projects.remove(project);
        if(currentIndex <= projects.size() -1) {
            showCurrent();
        }else if(currentIndex > 0) {
            // When the last item was removed, the index is past the end: with A,B,C and C at index
            // 2, previous moves to index 1, which is B. An emptied list reaches onSyncFinished
            // instead.
            previous();
        }else {
            if(view != null) {
                view.onSyncFinished();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void loadPages(final Runnable callback) {
        if(pageRequest != null) {
            pageRequest.cancel();
        }
        // The project is captured so a later selection change does not redirect the update; the
        // view is notified only if it is still current.
        final ProjectModel current = project;
        pageRequest = ApiManager.getLocalService().fetchByEventId(current.getEventId(), new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel projectModel) {
                pageRequest = null;
                if(projectModel != null) {
                    int localPageSize = current.getPageCount();
                    int localVersion = current.getVersion();
                    //检查数据是否一致
                    if(projectModel.getVersion() > localVersion && current.isSaved()) {
                        ProjectService.backupUploadData(current);
                        //1.save default upload data
                        ApiManager.getLocalService().saveWithUploadData(current);
                        //2.update version
                        current.setNeedUpdate(projectModel.getVersion());
                        //3.remove cover image
                        current.setLocalCoverImage(null);
                        //4.remove json
                        ProjectService.getDataFileById(current.getLocalId()).delete();
                        if(view != null && current == project)
                            view.onProjectSelected(current);
                    }

                    // Server fields are copied onto the local project, but a server page count of
                    // 0 keeps the local count.
                    BeanUtil.copyFields(projectModel, current);
                    if (projectModel.getPageCount() == 0)
                        current.setPageCount(localPageSize);
                    ApiManager.getLocalService().save2(current);
                }
                // The callback runs even when the server returned no project.
                if(callback != null) {
                    callback.run();
                }
                return null;
            }
        });
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
