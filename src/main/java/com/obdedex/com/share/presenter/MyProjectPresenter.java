/*
 * Shows one project from a book and lets the view page through the book's projects, open the
 * current one in the editor, copy, delete or move it, and refresh its details from the server. The
 * constructor loads the book's project list on a new thread and delivers it on the main thread.
 * From then on mModelList and mIndex track which entry is shown, and mProjectModel is the project
 * every action works on. The JSON download and the copy show the view's progress with a cancel
 * action that clears the stored task or subscription, and their callbacks check that field before
 * acting. Deleting or moving ends in performEventMoved, which drops the current entry and then
 * shows a neighbour or closes the view.
 */
package com.obdedex.com.share.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.account.misson.ProjectCopyTask;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.ui.MoveEventDialogFragment;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.ObjectUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyProjectPresenter {
    private static final String TAG = "MyProjectPresenter";
    /**
     * Taken from the first model only; paging changes mProjectModel but never this id.
     */
    private int mBookId;
    private ProjectModel mProjectModel;
    Context mContext;
    private MyProjectView mMyProjectView;
    /**
     * Null until the first load delivers, so hasNext and hasPrev return false before then and
     * whenever page switching was off at construction.
     */
    private List<ProjectModel> mModelList;
    private boolean mPageSwitchEnabled;
    private MoveEventDialogFragment mMoveEventDialogFragment;
    /**
     * Index of mProjectModel in mModelList; it stays 0 when the starting model is not found in the
     * loaded list.
     */
    private int mIndex;
    /**
     * Cleared by the progress cancel action; the download callbacks treat a null or cancelled task
     * as "discard the result".
     */
    private HttpClient.Task mLoadJsonDataTask;
    private Subscription mCopySubscribe;
    /**
     * Only one metadata reload is kept; a new call cancels the previous one.
     */
    private HttpClient.Task mLoadProject;

    public MyProjectPresenter(ProjectModel projectModel, MyProjectView myProjectView, Context context, boolean enablePageSwitch) {
        mContext = context;
        mProjectModel = projectModel;
        mBookId = projectModel.getBookId();
        mMyProjectView = myProjectView;
        mPageSwitchEnabled = enablePageSwitch;
        // Does nothing unless enablePageSwitch is true, in which case mModelList stays null.
        loadList(null);
    }

    /**
     * 加载手帐册中的所有手帐
     */
    private void loadList(final Runnable success) {
        // When page switching is off the success runnable is never run either, so callers relying
        // on it get no callback.
        if (isPageSwitchEnabled()) {
            if (mMyProjectView != null) {
                mMyProjectView.showProgress(null);
            }
            Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
                @Override
                public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                    // Runs on a fresh thread; the book is looked up again from the id saved at
                    // construction.
                    subscriber.onNext(BookManager.getProjects(BookManager.findBookById(mBookId)));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ProjectModel>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<ProjectModel> projectModels) {
                    mModelList = projectModels;
                    // With no list for the book, a one-item list holding the current project is
                    // used, so paging has nothing before or after it.
                    if (mModelList == null) {
                        mModelList = new ArrayList<>();
                        if (mProjectModel != null) {
                            mModelList.add(mProjectModel);
                        }
                    }
                    // Matching uses ProjectModel.equals; if there is no match mIndex keeps its
                    // previous value.
                    final int indexOf = mModelList.indexOf(mProjectModel);
                    if (indexOf >= 0) {
                        mIndex = indexOf;
                    }
                    if (mMyProjectView != null) {
                        mMyProjectView.onEventListLoaded();
                    }
                    // Runs only after the view has been told the list is ready, so it sees the new
                    // mModelList.
                    if (success != null) {
                        success.run();
                    }
                }
            });

        }
    }

    /**
     * Swaps the matching list entry for the given object, so paging away and back shows this
     * instance rather than the stale one.
     */
    public void setProjectModel(ProjectModel projectModel) {
        this.mProjectModel = projectModel;
        if (mProjectModel != null) {
            if (mModelList != null) {
                int indexOf = mModelList.indexOf(mProjectModel);
                if (indexOf >= 0) {
                    mModelList.set(indexOf, mProjectModel);
                }
            } else {
                // The list is not loaded yet, so the swap waits until it arrives; with page
                // switching off it never happens.
                loadList(new Runnable() {
                    @Override
                    public void run() {
                        int indexOf = mModelList.indexOf(mProjectModel);
                        if (indexOf >= 0) {
                            mModelList.set(indexOf, mProjectModel);
                        }
                    }
                });
            }
        }
    }


    /**
     * Returns null once no view is attached, even though mProjectModel is still set.
     */
    public ProjectModel getProjectModel() {
        if (mMyProjectView != null) {
            return mProjectModel;
        }
        return null;
    }

    /**
     * Downloads the full JSON before editing when the local JSON is empty, is "{}", or needUpdate
     * is above zero (set by reloadProjectInfo when the server version is newer); otherwise the
     * editor opens at once.
     */
    public void editMyProject(String createFrom) {
        final String jsonData = ProjectService.getJsonData(mProjectModel);
        if (TextUtils.isEmpty(jsonData) || TextUtils.equals("{}", jsonData) || mProjectModel.getNeedUpdate() > 0) {
            //get full data
            mProjectModel.setSaved(true);
            mProjectModel.setResourceUploaded(true);
            String temp = ProjectService.readBackup(mProjectModel);
            // Fallback draft order: local backup first, then the stored data JSON file, and "{}"
            // if that file cannot be read.
            if (temp == null) {
                temp = "{}";
                try {
                    temp = IOUtils.readFileAsString(ProjectService.getDataJson(mProjectModel.getLocalId()));
                } catch (IOException e1) {
                    //ignore
                }
            }
            final String draffData = temp;

            Lg.i(TAG, "editMyProject:json data is empty ");
            mLoadJsonDataTask = Api.getHttpClient().getString(mProjectModel.getJsonUrl(), null, null, new HttpClient.Callback<String>() {
                @Override
                public HttpClient.Task onResponse(final String data) {
                    hideProgress();
                    // Progress is hidden first so the spinner goes away even when the result is
                    // thrown out after a cancel.
                    if (mLoadJsonDataTask == null || mLoadJsonDataTask.isCancelled()) return null;

                    // A non-empty server response wins; the draft fills in only when the model
                    // still has no JSON.
                    if (!TextUtils.isEmpty(data))
                        mProjectModel.setJsonData(data);
                    if (TextUtils.isEmpty(mProjectModel.getJsonData()))
                        mProjectModel.setJsonData(draffData);
                    // Clearing the flag means the next edit opens straight from local JSON without
                    // downloading again.
                    mProjectModel.setNeedUpdate(0);

                    Api.getProjectService().saveJson(mProjectModel);

                    editProject(mProjectModel, createFrom);
                    return null;
                }

                @Override
                public HttpClient.Task onError(final String msg, final int code) {
                    hideProgress();
                    if (mLoadJsonDataTask == null || mLoadJsonDataTask.isCancelled()) return null;
                    // A 404 of either sign is treated as "no server copy" and the local draft
                    // opens; any other error only toasts the message with its code, for example
                    // "msg(500)", and the editor is not opened.
                    if (Math.abs(code) == 404) {
                        mProjectModel.setJsonData(draffData);
                        Api.getProjectService().saveJson(mProjectModel);
                        editProject(mProjectModel, createFrom);
                    } else {
                        ToastUtil.toast(null, msg + "(" + code + ")");
                    }
                    return null;
                }
            });
            // The cancel action cancels the request and clears the field, which makes both
            // callbacks return early.
            mMyProjectView.showProgress(new Runnable() {
                @Override
                public void run() {
                    mLoadJsonDataTask.cancel();
                    mLoadJsonDataTask = null;
                }
            });
        } else {
            editProject(mProjectModel, createFrom);
        }
    }

    private void editProject(ProjectModel data, String from) {
        // The view's context is cast to Activity, so a view backed by any other Context fails here
        // with ClassCastException.
        EditorActivity.open((Activity) mMyProjectView.getContext(), data, 88, from);
    }

    /**
     * Copies the current project on a new thread and reports the copy on the main thread, with a
     * cancellable progress shown while it runs.
     */
    public void copyProject() {

        mCopySubscribe = Observable.create(new Observable.OnSubscribe<ProjectModel>() {
            @Override
            public void call(Subscriber<? super ProjectModel> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                try {
                    Date date = new Date();
                    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String source = sdformat.format(date);
                    // The source model is stamped with the current time as year-month-day
                    // hour:minute:second before the copy is made.
                    mProjectModel.setMarkTime(source);

                    ProjectModel copy = ProjectCopyTask.copy(mProjectModel, true);
                    // If the user cancelled during the copy, the finished copy is handed to
                    // onCopyFailed and null is emitted instead.
                    if (mCopySubscribe == null || mCopySubscribe.isUnsubscribed()) {
                        ProjectCopyTask.onCopyFailed(null, copy);
                        copy = null;
                    }

                    subscriber.onNext(copy);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ProjectModel>() {
            @Override
            public void onCompleted() {
                hideProgress();
                mCopySubscribe = null;
            }

            @Override
            public void onError(Throwable e) {
                // onCompleted is not delivered after an error
                hideProgress();
                mCopySubscribe = null;
                ToastUtil.toast(null, mMyProjectView.getContext().getString(R.string.msg_copy_project_failed));
                Lg.e(TAG, "copyProject$onError", e);
            }

            @Override
            public void onNext(ProjectModel model) {
                // A null model means the copy was discarded, so it is reported the same way as a
                // failure.
                if (model != null) {
                    mMyProjectView.showCopySuccessDialog(model);
                } else {
                    ToastUtil.toast(null, mMyProjectView.getContext().getString(R.string.msg_copy_project_failed));
                }
            }
        });
        // Unsubscribing stops onCompleted from arriving, so the cancel action clears the field
        // itself.
        mMyProjectView.showProgress(new Runnable() {
            @Override
            public void run() {
                if (mCopySubscribe != null) {
                    mCopySubscribe.unsubscribe();
                }
                mCopySubscribe = null;
            }
        });
    }


    /**
     * Asks the server to delete the project; on success the server's reply text is toasted and the
     * project is dropped from the paged list.
     */
    public void deleteProject() {
        final HttpClient.Task task = Api.getProjectService().deleteProject(mProjectModel, new HttpClient.Callback<String>() {
            @Override
            public HttpClient.Task onResponse(String data) {
                ToastUtil.toast(null, data);
                hideProgress();
                onProjectDeleted();
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errorCode) {
                ToastUtil.toast(null, msg);
                hideProgress();
                return null;
            }
        });
        // Progress is shown only when a request was actually started; cancelling it also closes
        // the view.
        if (task != null) {
            mMyProjectView.showProgress(new Runnable() {
                @Override
                public void run() {
                    task.cancel();
                    mMyProjectView.close();
                }
            });
        }

    }

    private void onProjectDeleted() {
        performEventMoved();
    }

    private void hideProgress() {
        mMyProjectView.hideProgress();
    }


    /**
     * Any earlier move dialog is dismissed first so only one is open; dismissal errors are logged
     * and ignored.
     */
    public void moveEvent() {
        if (mMoveEventDialogFragment != null) {
            try {
                mMoveEventDialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                Lg.e(TAG, "onClick:BTN_MOVE_PROJECT", e);
            }
        }
        mMoveEventDialogFragment = MoveEventDialogFragment.newInstance(mProjectModel);
        // mContext must be an AppCompatActivity to reach its fragment manager.
        mMoveEventDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "move_event");

        StatUtil.onEvent(null, "EVENT_CLICK_JOURNAL_MOVE");
    }

    public boolean hasNext() {
        // Example: with 3 projects and mIndex 2, 2 < 2 is false, so there is no next page.
        return mModelList != null && mPageSwitchEnabled && mIndex < (mModelList.size() - 1);
    }

    public boolean hasPrev() {
        return mModelList != null && mPageSwitchEnabled && mIndex > 0;
    }

    public void nextProject() {
        if (mPageSwitchEnabled && hasNext()) {
            mIndex++;
            showProject();
        }
    }

    public void prevProject() {
        if (mPageSwitchEnabled && hasPrev()) {
            mIndex--;
            showProject();
        }
    }

    /**
     * Callers must keep mIndex inside the list; the entry at that index becomes the current
     * project and is pushed to the view.
     */
    protected void showProject() {
        final ProjectModel model = mModelList.get(mIndex);
        this.mProjectModel = model;
        if (model != null) {
        }
        if (mMyProjectView != null) {
            mMyProjectView.showProject(mProjectModel);
        }
    }

    /**
     * The list is reloaded from the book before the current project is removed from it, so the
     * neighbour shown reflects the book after the move.
     */
    public void onMoveSuccess() {
        if (mPageSwitchEnabled) {
            loadList(new Runnable() {
                @Override
                public void run() {
                    performEventMoved();
                }
            });
        }
    }

    /**
     * Example: list [A,B,C] showing B at 1: removing B gives [A,C], 1 <= 1, so C is shown. Showing
     * C at 2: [A,B], 2 > 1 and 2 > 0, so prevProject moves to B. Showing the only item: the list
     * empties and the view closes. With no loaded list nothing happens.
     */
    private void performEventMoved() {
        if (mModelList != null) {
            mModelList.remove(mProjectModel);
            if (mIndex <= mModelList.size() - 1) {
                showProject();
            } else if (mIndex > 0) {
                prevProject();
            } else {
                if (mMyProjectView != null) {
                    mMyProjectView.close();
                }
            }
        }
    }

    public void setPageSwitchEnabled(boolean pageSwitchEnabled) {
        this.mPageSwitchEnabled = pageSwitchEnabled;
    }


    /**
     * Fetches the server copy of the current project's metadata and merges it into that model,
     * then runs the optional runnable whether or not a result came back.
     */
    public void reloadProjectInfo(final Runnable runnable) {
        if (mLoadProject != null) {
            mLoadProject.cancel();
        }

        // Captured so the result is applied to the project the call started with, even if the user
        // pages to another one meanwhile.
        final ProjectModel projectModel = this.mProjectModel;
        mLoadProject = Api.getProjectService().loadProject(projectModel.getEventId(), new CompleteAction<ProjectModel>() {
            @Override
            public HttpClient.Task onComplete(ProjectModel result) {
                mLoadProject = null;
                if (result != null) {
                    final int pageCount = projectModel.getPageCount();
                    final int oldVersion = projectModel.getVersion();
                    // Example: local version 3, server version 5, saved locally: the local JSON,
                    // cover and data file are dropped and needUpdate becomes 5, so the next
                    // editMyProject downloads fresh JSON.
                    if (result.getVersion() > oldVersion && projectModel.isSaved()) {
                        //需要更新数据
                        ProjectService.removeJsonData(projectModel);
                        Api.getProjectService().saveJson(projectModel);
                        projectModel.setNeedUpdate(result.getVersion());
                        projectModel.setLocalCoverImage(null);
                        final File file = ProjectService.getDataJson(projectModel.getLocalId());
                        file.delete();

                        // The view is refreshed only if this project is still the one on screen.
                        if (mMyProjectView != null && projectModel == MyProjectPresenter.this.mProjectModel) {
                            mMyProjectView.showProject(projectModel);
                        }
                    }
                    ObjectUtil.copyFields(result, projectModel);
                    // A server page count of 0 keeps the local count, for example 12 stays 12.
                    if (result.getPageCount() == 0) {
                        projectModel.setPageCount(pageCount);
                    }
                    Api.getProjectService().save(projectModel);
                }
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }
        });

    }

    public boolean isPageSwitchEnabled() {
        return mPageSwitchEnabled;
    }

    /**
     * Contract the presenter drives; showProgress receives the action to run when the user cancels
     * the pending work.
     */
    public interface MyProjectView {

        public void hideProgress();

        public void showProgress(final Runnable cancelAction);

        public void close();

        public Context getContext();

        public void onEventListLoaded();

        public void showProject(ProjectModel projectModel);

        public void showCopySuccessDialog(final ProjectModel model) ;

    }


}
