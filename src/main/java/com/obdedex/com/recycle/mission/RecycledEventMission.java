/*
 * Fetches, deletes and restores trashed projects through one server path and reports each outcome
 * to an IRemovedEventListPresenter. Each of load, delete and recovery builds an Observable whose
 * network call runs on the io scheduler and whose callbacks run on the Android main thread. Those
 * callbacks update the shared mList first and then notify the presenter. mList holds every page
 * loaded so far and shrinks when a delete or restore succeeds, while mPage and mNoMoreData track
 * paging. close unsubscribes the pending requests and drops the presenter.
 */
package com.obdedex.com.recycle.mission;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.myevents.mgr.DayEvent;
import com.obdedex.com.myevents.mgr.EventManager;
import com.obdedex.com.myevents.mgr.MsgInfo;
import com.obdedex.com.recycle.model.RecycleDeleResult;
import com.obdedex.com.recycle.presentor.IRemovedEventListPresenter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecycledEventMission {
    /**
     * One path serves all three requests: GET lists, DELETE removes and POST restores.
     */
    private static final String URL_PATH = "/api/trash";
    /**
     * Sent as per_page on every list request.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Set in onNext when a page comes back empty. Once it is true, load ignores any page above 0
     * until a page-0 load returns items.
     */
    private boolean mNoMoreData;


    IRemovedEventListPresenter mPresenter;
    /**
     * Last page number that loaded successfully; the presenters' loadNextPage requests mPage + 1.
     */
    private int mPage;
    /**
     * Items accumulated across pages. setList can replace it with a caller's list, which then
     * receives the appends and removals made here.
     */
    private List<ProjectModel> mList = new ArrayList<>();
    private Subscription mSubscription;

    public RecycledEventMission(IRemovedEventListPresenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Requests one page: page 0 replaces the accumulated list and higher pages append to it. A
     * failure leaves mPage, mList and mNoMoreData unchanged and reports the page number through
     * loadError.
     */
    public void load(final int page) {
        // Page 0 is always allowed, so a reload still works after the end was reached.
        if (mNoMoreData && page > 0) { // 以防万一
            return;
        }
        mSubscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("per_page", PAGE_SIZE);
                params.put("page_num", page);
                HttpClient.HttpResponse response = Api.getHttpClient().sendData("get", ApiUrl.buildUrlWithVersion(null, URL_PATH), params, null);
                String errorMsg = "";
                // Success needs a successful HTTP call, a parsed body, error 0 and code 200.
                // Otherwise the server's message, or an empty string, becomes the error text.
                if (response.isSuccessful()) {
                    TemplateListModel model = response.getObject(TemplateListModel.class, null);
                    if (model != null && model.getError() == 0 && model.getCode() == 200) {
                        List<ProjectModel> list = model.getData().getDataList();
                        subscriber.onNext(list);
                        subscriber.onCompleted();
                        return;
                    }
                    if (model != null) {
                        errorMsg = model.getMessage();
                    }
                }
                subscriber.onError(new RuntimeException(errorMsg));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ProjectModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mPresenter != null) {
                            mPresenter.loadError(page);
                        }
                    }

                    @Override
                    public void onNext(List<ProjectModel> projectModels) {
                        // Recorded only on success. After a failed page 3, mPage stays 2, so the
                        // next request asks for page 3 again.
                        mPage = page;
                        if (page == 0) {
                            mList.clear();
                        }
                        // Example: page 4 returns an empty list, so mNoMoreData becomes true and a
                        // later load(5) returns at once.
                        mNoMoreData = (projectModels.size() == 0);
                        mList.addAll(projectModels);
                        if (mPresenter != null) {
                            mPresenter.showData(projectModels, page);
                        }
                    }
                });
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setList(List<ProjectModel> list) {
        mList = list;
    }

    public boolean isNoMoreData() {
        return mNoMoreData;
    }

    public List<ProjectModel> getLoadedData() {
        return mList;
    }

    private Subscription mDelSubscribe;

    /**
     * Removes the given projects on the server by event id. On success they are also removed from
     * mList before the presenter is told.
     */
    public void delete(final Collection<ProjectModel> projectIdList) {
        mDelSubscribe = Observable.create(new Observable.OnSubscribe<RecycleDeleResult>() {
            @Override
            public void call(Subscriber<? super RecycleDeleResult> subscriber) {
                Map<String, Object> params = new HashMap<String, Object>();
                // A set, so two models with the same event id send that id only once.
                Set<String> projectIdListStr = new HashSet<>();
                for (ProjectModel model : projectIdList) {
                    projectIdListStr.add(model.getEventId());
                }
                // All ids go as one JSON array string inside a single parameter.
                params.put("event_ids", GsonUtil.getDefault().toJson(projectIdListStr));//删除的作品id[数组]
                HttpClient.HttpResponse response = Api.getHttpClient().sendData("delete", ApiUrl.buildUrlWithVersion(null, URL_PATH), params, null);
                String errorMsg = "删除失败";
                if (response.isSuccessful()) {
                    RecycleDeleResult model = response.getObject(RecycleDeleResult.class, null);
                    // Besides code 200, the response's data flag must be true; a 200 with a false
                    // flag is treated as a failure.
                    if (model != null && model.getCode() == 200 && model.isData()) {
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                        return;
                    }
                    if (model != null) {
                        errorMsg = model.getMsg();
                    }
                }
                subscriber.onError(new RuntimeException(errorMsg));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecycleDeleResult>() {
                    @Override
                    public void onCompleted() {
                        // Cleared only on completion; close still unsubscribes it while it is set.
                        mDelSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.toast(null, "删除失败");
                        if (mPresenter != null) {
                            mPresenter.onDeleteFailed(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(RecycleDeleResult object) {
                        // Removes by equals against the models the caller passed, not against ids
                        // the server confirmed.
                        mList.removeAll(projectIdList);
                        if (mPresenter != null) {
                            mPresenter.onDeleteSuccess();
                            ToastUtil.toast(null, "删除成功");
                        }
                    }
                });
    }

    private Subscription mRecoverySubscribe;

    /**
     * Restores the given projects on the server. Each project the server returns is written to
     * local storage on the io thread. The main-thread callback then removes the caller's models
     * from mList and notifies the presenter.
     */
    public void recovery(final Collection<ProjectModel> projectIdList) {
        mRecoverySubscribe = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {

            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                Map<String, Object> params = new HashMap<String, Object>();
                Set<String> projectIdListStr = new HashSet<>();
                for (ProjectModel model : projectIdList) {
                    projectIdListStr.add(model.getEventId());
                }
                params.put("event_ids", GsonUtil.getDefault().toJson(projectIdListStr));
                HttpClient.HttpResponse response = Api.getHttpClient().sendData("post", ApiUrl.buildUrlWithVersion(null, URL_PATH), params, null);
                String errorMsg = "恢复作品失败";
                if (response.isSuccessful()) {
                    ResultModel<List<ProjectModel>> model = response.getObject(new TypeToken<ResultModel<List<ProjectModel>>>() {
                    }, null);
                    // A null data field counts as a failure even when error is 0 and code is 200.
                    if (model != null && model.getError() == 0 && model.getCode() == 200 && model.getData() != null) {
                        List<ProjectModel> list = model.getData();
                        for (int i = 0; i < list.size(); i++) {
                            ProjectModel mModel = list.get(i);
                            //标记为已保存至本地
                            mModel.setResourceUploaded(true);
                            mModel.setSaved(true);
                            // The save runs before onNext is emitted, so before the event below is
                            // posted.
                            Api.getProjectService().save(mModel, false);
                        }
                        subscriber.onNext(list);
                        subscriber.onCompleted();
                        return;
                    }
                    if (model != null) {
                        errorMsg = model.getMessage();
                    }
                }
                subscriber.onError(new RuntimeException(errorMsg));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ProjectModel>>() {
                    @Override
                    public void onCompleted() {
                        mRecoverySubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.toast(null, "恢复作品失败");
                        if (mPresenter != null) {
                            mPresenter.onRecoverFailed(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(List<ProjectModel> object) {
                        {
                            // Posts a OBDEDEX event so other screens can pick up the restored
                            // projects.
                            MsgInfo info = MsgInfo.obtain();
                            info.type = DayEvent.Type.OBDEDEX;
                            EventManager.getInstance().post(info);
                        }
                        // As in delete, the caller's models are removed here, not the list the
                        // server returned.
                        mList.removeAll(projectIdList);
                        if (mPresenter != null) {
                            ToastUtil.toast(null, "恢复成功");
                            // The toast and the stat event only fire while a presenter is
                            // attached.
                            StatUtil.onEvent(null, "EVENT_CLICK_ME_RECYCLE_SUCCESS");
                            mPresenter.onRecoverSuccess();
                        }
                    }
                });
    }

    /**
     * Unsubscribing stops pending callbacks. Clearing mPresenter means this mission no longer
     * holds a reference to the presenter.
     */
    public void close() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mDelSubscribe != null) {
            mDelSubscribe.unsubscribe();
        }
        if (mRecoverySubscribe != null) {
            mRecoverySubscribe.unsubscribe();
        }
        mPresenter = null;
    }
}
