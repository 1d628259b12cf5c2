/*
 * Acts on one selected project within a book's project list, built on the base book presenter. The
 * project field is set by setProject, selectProject, selectProjectAt, showProject or
 * moveProjectTo, and sync, edit, copy, delete and move all work on it. Slow work runs through HTTP
 * callbacks or RxJava observables; copy, delete, move-to and the editor's JSON download register a
 * cancel Runnable with the view via addCancelAction. After delete or move, removeProject updates
 * the shared projects list and tells the view either that the list is empty or which project left.
 */
package com.obdedex.com.myevents.bookedit;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.account.project.ProjectCopyMission;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBookEventsPresenter extends BaseMyBookEventsPresenter
        implements MyBookEventsContract {

    private static final String TAG = "MyBookEventsPresenter";
    /**
     * The same object passed to the superclass, kept with the narrower type to reach the extra
     * callbacks.
     */
    private MyBookEventsView myBookEventsView;
    /**
     * The project that sync, edit, copy, delete and move act on; null after clearSelection.
     */
    private ProjectModel project;
    /**
     * Cancelled before each new sync so only one fetch is in flight, and set to null once its
     * response is handled.
     */
    private HttpService.RequestHandle eventCall;
    /**
     * Set to null by the cancel action so a late download callback sees it and stops.
     */
    private HttpService.RequestHandle jsonCall;
    private ChooseBookDialog moveDialog;
    /**
     * Read inverted by isCacheEnabled, so locking turns caching off.
     */
    private boolean locked;
    private Subscription copySubscription;

    public interface MyBookEventsView extends EventsView, MyBookEventsContractView {
        void onProjectRemoved(ProjectModel project);
    }

    public MyBookEventsPresenter(MyBookEventsView view, Context context) {
        super(view, context);
        myBookEventsView = view;
    }

    @Override
    protected boolean isCacheEnabled() {
        return !locked;
    }

    public boolean getLocked() {
        return locked;
    }

    /**
     * 禁用缓存数据
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isEmpty() {

        Book book = getBook();
        if(book == null){
            return true;
        }
        // A non-shared book always reports empty, as does having no book; only shared books defer
        // to the superclass.
        return book.isShare()? super.isEmpty() : true;
    }

    @Override
    protected List<ProjectModel> fetchEvents(int page) {
        // With no book but a selected project, the list is just that project, so a lone project
        // can be shown outside any book.
        if(getBook() == null && project != null){
            List<ProjectModel> temp = new ArrayList<>();
            temp.add(project);
            return temp;
        }
        return super.fetchEvents(page);
    }

    @Override
    protected void showEvents(List<ProjectModel> list, int page) {
        super.showEvents(list, page);
    }

    /**
     * 拉取详细信息
     */
    public void syncProject(final Runnable callback) {
        if(eventCall != null){
            eventCall.cancel();
        }
        // Captured so a later setProject during the request does not send the result to another
        // project.
        final ProjectModel project = this.project;
        eventCall = ApiManager.getLocalService().fetchProject(project.getEventId(), new ResponseHandler<ProjectModel>() {
            @Override
            public HttpService.RequestHandle handle(ProjectModel model) {
                eventCall = null;
                if(model != null){
                    int pageCount = project.getPageCount();
                    int version = project.getVersion();
                    // A newer server version on a saved project backs up and saves local upload
                    // data, marks needUpdate with the server version, clears the cover and deletes
                    // the data file; e.g. local 3, server 5 gives needUpdate 5, which makes
                    // editProject download JSON next time.
                    if(model.getVersion() > version && project.isSaved()){
                        ProjectService.backupUploadData(project);
                        ApiManager.getLocalService().save2(project);
                        project.setNeedUpdate(model.getVersion());
                        project.setLocalCoverImage(null);

                        File jsonFile = ProjectService.getDataFileById(project.getLocalId());
                        jsonFile.delete();
                    }

                    // Server fields overwrite local ones; the page count read before the copy is
                    // restored when the server reports 0.
                    BeanUtil.copyFields(model , project);
                    if(model.getPageCount() == 0){
                        project.setPageCount(pageCount);
                    }
                    ApiManager.getLocalService().save2(project);
                }

                // The callback runs whether or not a model arrived.
                if(callback != null){
                    callback.run();
                }
                return null;
            }
        });
    }

    @Override
    public void setProject(ProjectModel project) {
        // Only the same instance is ignored; an equal but distinct object still replaces the
        // selection.
        if(this.project == project){
            return;
        }
        this.project = project;
    }

    /**
     * 选中一本活动
     */
    public void selectProject(ProjectModel project){
        setProject(project);
        // With an empty list nothing more happens; a project missing from the loaded list triggers
        // a reload, otherwise the view is told of the selection.
        if (projects.size() > 0) {
            if(!projects.contains(project)){
                refresh();
            } else {
                myBookEventsView.onProjectSelected(project);
            }
        }
    }

    public ProjectModel getProject() {
        return project;
    }

    @Override
    public void editProject(final String source) {
        String json = ProjectService.loadUploadData(project);
        // The editor needs JSON, so it is downloaded from the project's JSON URL when local upload
        // data is empty, is "{}", or a server update is pending.
        if(TextUtils.isEmpty(json) || TextUtils.equals("{}", json)
                || project.getNeedUpdate() > 0){
            project.setSaved(true);
            project.setResourceUploaded(true);
            final String jsonData;
            // Fallback chain: backup JSON, else the data file on disk, else "{}" if reading it
            // fails; used when the download is empty or returns 404.
            String jsonLocal = ProjectService.readBackupJson(project);
            if(jsonLocal == null){
                jsonLocal = "{}";
                try {
                    jsonLocal = FileUtils.readFile(ProjectService.getDataFileById(project.getLocalId()));
                } catch (IOException e) {
                }
            }
            jsonData = jsonLocal;
            LogHelper.Logger.error(TAG, "editMyProject:json data is empty ");
            jsonCall = ApiManager.getDefaultRequest().requestString(project.getJsonUrl(), null, null, new HttpService.ResponseCallback<String>() {
                @Override
                public HttpService.RequestHandle onSuccess(String s) {
                    hideLoading();
                    // Progress is hidden first; a cancelled or cleared request then drops the
                    // result without opening the editor.
                    if(jsonCall == null || jsonCall.isCancelled()){
                        return null;
                    }
                    if(!TextUtils.isEmpty(s)){
                        project.setJsonData(s);
                    }
                    // Downloaded text wins; the fallback fills in only when the project still has
                    // no JSON.
                    if(TextUtils.isEmpty(project.getJsonData())){
                        project.setJsonData(jsonData);
                    }
                    // Clearing needUpdate and saving with upload data lets the next edit open the
                    // editor directly.
                    project.setNeedUpdate(0);
                    ApiManager.getLocalService().saveWithUploadData(project);
                    openEditor(project , source);
                    return null;
                }

                @Override
                public HttpService.RequestHandle onError(String s, int i) {
                    hideLoading();
                    if(jsonCall == null || jsonCall.isCancelled()){
                        return null;
                    }
                    // A 404 of either sign counts as no server data and opens the editor with the
                    // fallback; other errors show the message and code without opening it.
                    if(Math.abs(i) == 404){
                        project.setJsonData(jsonData);
                        ApiManager.getLocalService().saveWithUploadData(project);
                        openEditor(project , source);
                        return null;
                    }
                    ToastUtil.showToast(null , s + "(" + i +")");
                    return null;
                }
            });
            myBookEventsView.addCancelAction(new Runnable() {
                @Override
                public void run() {
                    jsonCall.cancel();
                    jsonCall = null;
                }
            });
        } else {
            openEditor(project , source);
        }
    }

    private void openEditor(ProjectModel project , String source){
        // The view's context must be an Activity because of this cast.
        EditorActivity.openForResult((Activity) myBookEventsView.getViewContext() , project , EditorActivity.REQUEST_EDIT , source);
    }

    /**
     * 复制活动
     */
    @Override
    public void copyProject() {
        // Copying runs on a new thread; markTime is set to the current time while copying so the
        // copy carries it, then restored on the source project.
        copySubscription = Observable.create(new Observable.OnSubscribe<ProjectModel>() {
            @Override
            public void call(Subscriber<? super ProjectModel> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                try {
                    Date now = new Date();
                    String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
                    String oldMarkTime = project.getMarkTime();
                    project.setMarkTime(nowTime);

                    ProjectModel resultProject = ProjectCopyMission.copyProject(project, true);
                    // The cancel action nulls copySubscription, so a copy finished after
                    // cancelling is rolled back and null is emitted.
                    if (copySubscription == null || copySubscription.isUnsubscribed()) {
                        // cancelled
                        ProjectCopyMission.rollbackProject(null, resultProject);
                        resultProject = null;
                    }

                    project.setMarkTime(oldMarkTime);
                    subscriber.onNext(resultProject);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProjectModel>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                        copySubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        copySubscription = null;
                        ToastUtil.showToast(null, myBookEventsView.getViewContext().getString(R.string.msg_copy_project_failed));
                        LogHelper.Logger.error(TAG, "copyProject$onError" , e);
                    }

                    @Override
                    public void onNext(ProjectModel project) {
                        if (project != null) {
                            // A successful copy is reported through onProjectMoved; a null result
                            // shows the copy-failed message.
                            myBookEventsView.onProjectMoved(project);
                        } else {
                            ToastUtil.showToast(null, myBookEventsView.getViewContext().getString(R.string.msg_copy_project_failed));
                        }
                    }
                });
        myBookEventsView.addCancelAction(new Runnable() {
            @Override
            public void run() {
                if (copySubscription != null) {
                    copySubscription.unsubscribe();
                }
                copySubscription = null;

            }
        });
    }

    @Override
    public void deleteProject() {
        // The server message is shown on both outcomes; only success removes the project from the
        // list.
        HttpService.RequestHandle req = ApiManager.getLocalService().deleteProject(project, new HttpService.ResponseCallback<String>() {
            @Override
            public HttpService.RequestHandle onSuccess(String s) {
                ToastUtil.showToast(null, s);
                hideLoading();
                onDeleted();
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String s, int i) {
                ToastUtil.showToast(null, s);
                hideLoading();
                return null;
            }
        });
        // A cancel action is registered only when a request handle came back, and cancelling also
        // ends with onSyncFinished.
        if(req != null){
            myBookEventsView.addCancelAction(new Runnable() {
                @Override
                public void run() {
                    req.cancel();
                    myBookEventsView.onSyncFinished();
                }
            });
        }
    }

    private void onDeleted() {
        removeProject();
    }

    public void removeProject(){
        // If removing empties the list, the view gets onSyncFinished; otherwise it gets
        // onProjectRemoved for this project.
        projects.remove(project);
        if(projects.size() == 0){
            myBookEventsView.onSyncFinished();
        } else {
            myBookEventsView.onProjectRemoved(project);
        }
    }

    private void hideLoading() {
        myBookEventsView.hideProgress();
    }

    /**
     * 选择书本
     */
    @Override
    public void moveProject(){
        // Any earlier dialog is dismissed before a new one is shown; failures from dismiss or show
        // are logged, not thrown.
        if (moveDialog != null) {
            try {
                moveDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                LogHelper.Logger.error(TAG, "onClick:BTN_MOVE_PROJECT", e);
            }
        }
        moveDialog = ChooseBookDialog.newInstance(project);
        try {
            // The context must be an AppCompatActivity because of this cast.
            moveDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "move_event");
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatUtil.trackEvent(null , "EVENT_CLICK_JOURNAL_MOVE");
    }

    public void showProject(ProjectModel project){
        this.project = project;
        if(myBookEventsView != null){
            // A null cancel action is handed to the view before the list reloads for the new
            // project.
            myBookEventsView.addCancelAction(null);
        }
        refresh();
    }

    public void selectProjectAt(int i){
        // An out-of-range index leaves the current selection unchanged.
        if(projects != null && i>=0 && i<projects.size()){
           project = projects.get(i);
        }
    }

    public void clearSelection(){
        projects.clear();
        project = null;
    }

    public void moveProjectTo(final ProjectModel eventTo){
        if(eventTo == null){
            return;
        }
        // The target becomes the current project so removeProject after a successful move removes
        // it.
        setProject(eventTo);
        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Map<String , Object> params = new HashMap<String, Object>();
                params.put("by_master" , 1);
                String url = ApiUrls.buildFormattedUrl(null , "api/event/%s/move" , eventTo.getEventId());
                // Blocking PUT on an io thread with by_master set to 1.
                HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("put" , url , params, null);
                // Outcome mapping: a parsed result with code 200 emits true; another code errors
                // with the server message; an unparsable body or transport failure errors with
                // response.error or a fixed message.
                if(response.isSuccess()){
                    ResultModel resultModel = response.getObject(ResultModel.class , null);
                    if(resultModel != null){
                        if(resultModel.getCode() == 200){
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RuntimeException(resultModel.getMessage()));
                        }
                    } else {
                        subscriber.onError(new RuntimeException("数据异常"));
                    }
                } else {
                    if(response.error != null){
                        subscriber.onError(response.error);
                    } else {
                        subscriber.onError(new RuntimeException("网络异常"));
                    }
                }
                subscriber.onCompleted();
            }
        });
        final Subscription subscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        if(myBookEventsView != null){
                            myBookEventsView.hideProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(myBookEventsView != null){
                            myBookEventsView.hideProgress();
                        }
                        ToastUtil.showToast(null , e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A true result removes the moved project from this list.
                        if(aBoolean){
                            removeProject();
                        }else {
                            ToastUtil.showToast(null , "移除失败");
                        }
                    }
                });
        if(myBookEventsView != null){
            myBookEventsView.addCancelAction(new Runnable() {
                @Override
                public void run() {
                    // Cancelling unsubscribes, so no further result or progress update reaches the
                    // view.
                    subscription.unsubscribe();

                }
            });
        }
    }
}
