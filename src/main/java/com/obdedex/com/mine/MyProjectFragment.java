/*
 * Shows the logged-in user's saved projects up to a chosen end date, as a list grouped by day.
 * refresh() and setEndData() fix mEndDate and mEndDateStr, then loadMyProjects() reads the local
 * project list on an IO thread. getParseModels() turns that list into rows and the adapter
 * receives them on the main thread. Clicking a project opens PreviewActivity for a result, and a
 * result carrying "delete" or "copy" reloads the list. The host activity gets pick-template,
 * empty-view and scroll events through MyCallback and TemplateListCallback, which are held from
 * onAttach until onDetach.
 */
package com.obdedex.com.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.mission.MyProjectMission;
import com.obdedex.com.api.model.MyProjectModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.fragment.TemplateListCallback;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.mine.adapter.MyProjectAdapter;
import com.obdedex.com.share.PreviewActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 我的手账
 */
public class MyProjectFragment extends BaseFragment implements
        BaseRecyclerAdapter.OnItemClickListener<MyProjectModel>,
        BaseRecyclerAdapter.OnLoadMoreListener,
        ListMission.ListLoadCallback<ProjectModel>,
        ListMission.LoadMoreCallback<ProjectModel>,
        ProjectService.OnProjectDeleteListener{

    /**
     * Its page size sets the load-more offset and the end-of-data threshold in the ListMission
     * callbacks, and onDetach cancels it.
     */
    private MyProjectMission mMission = new MyProjectMission();
    private MyProjectAdapter mAdapter;
    private XSwipeRefreshLayout mRefreshLayout;
    private View mEmptyView;
    private MyCallback mMyCallback;
    /**
     * Held weakly and read only by the empty view's button, which does nothing once the reference
     * is cleared or collected.
     */
    private WeakReference<TemplateListCallback> mTemplateFragmentCallback;
    /**
     * The pending local load, if any. It is unsubscribed before a new load starts, so a slower
     * older result cannot overwrite a newer one, and it is cleared when its result arrives.
     */
    private Subscription mSubscription;
    /**
     * Starts at the current moment and is moved only by setEndData. Its month field is zero-based,
     * like every Calendar month.
     */
    private Calendar mEndDate = Calendar.getInstance();
    /**
     * The end date as "yyyy-MM-dd". It stays null until the first refresh or setEndData, and
     * refresh treats null as "derive it from mEndDate first".
     */
    private String mEndDateStr;
    /**
     * Request code that onActivityResult matches to recognise a return from PreviewActivity.
     */
    public static final int REQUEST_PREVIEW = 20;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TemplateListCallback) {
            mTemplateFragmentCallback = new WeakReference<TemplateListCallback>((TemplateListCallback) context);
        }
        if (context instanceof MyCallback) {
            mMyCallback = (MyCallback) context;
        }
        // Registers on the shared project service, and onDetach passes null to unregister.
        // onProjectDelete is empty, so deletions are picked up through onActivityResult instead.
        Api.getProjectService().setOnProjectDeleteListener(this);
    }


    @Override
    public void onDetach() {
        // Cancels the mission and drops both host references, so no callback reaches an activity
        // this fragment has left.
        if (mMission != null) {
            mMission.cancel();
        }
        mTemplateFragmentCallback = null;
        mMyCallback = null;
        super.onDetach();
        Api.getProjectService().setOnProjectDeleteListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View newView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_my_project, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows already loaded, without reloading them, when the fragment comes back into
        // view.
        if (mAdapter != null && mAdapter.getDataCount() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void init() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        findViewById(R.id.btn_pick_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMyCallback != null) {
                    mMyCallback.onShowPickTemplate();
                }
            }
        });
        // Forwards drag start and return to idle to the host. Settling and other scroll states are
        // ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(mMyCallback != null) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        mMyCallback.onScrollStart();
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mMyCallback.onScrollEnd();
                    }
                }
            }
        });

        mAdapter = new MyProjectAdapter(getContext());
        mAdapter.setOnItemClickListener(this);
        // Half a page ahead of the end. For example, a page size of 20 gives an offset of 10.
        mAdapter.setLoadMoreOffset(mMission.getPageSize() / 2);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setLayoutManager(new MyLinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));


        // Inflated against recyclerView for layout params but not attached. onDataLoaded installs
        // it as the adapter header only when a load returns no projects.
        mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_my_project_empty, recyclerView, false);
        mEmptyView.findViewById(R.id.btnToSelectTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTemplateFragmentCallback != null) {
                    TemplateListCallback callback = mTemplateFragmentCallback.get();
                    if (callback != null) {
                        callback.onEmptyViewClicked();
                    }
                }
            }
        });

        // refresh also runs in every onStart, and a second load started while the first is pending
        // unsubscribes the first through mSubscription.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    public static MyProjectFragment newInstance() {
        return new MyProjectFragment();
    }

    @Override
    public void onItemClick(MyProjectModel model, int position) {
        StatUtil.onEvent(getContext(), "EVENT_CLICK_ME_OBDEDEX");
        // Type 1 rows hold a project and open its preview. Type 0 is the "add" row that
        // getParseModels puts first, and any other type is ignored.
        if (model.getType() == 1) {
            // 预览
            preview(model.getProjectModel());
        } else if (model.getType() == 0) {
            // 添加模板
            if (mMyCallback != null) {
                mMyCallback.onShowPickTemplate();
            }
        }
    }

    private void preview(ProjectModel model) {
        // The preview gets the project, type 3 and, when formatDate returns a value, the end date
        // as "mark_time". overridePendingTransition(0,0) then switches off the open animation.
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("project", model);
        intent.putExtra("type", 3);
        if (mEndDate != null) {
            String value = ValueUtil.formatDate(mEndDate.getTime());
            if (value != null) {
                intent.putExtra("mark_time", value);
            }
        }
        Lg.i("MyProjectFragment", "preview" + model);
        startActivityForResult(intent, REQUEST_PREVIEW);
        getActivity().overridePendingTransition(0,0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns from the preview matter. Either extra, "delete" or "copy",
        // triggers a full reload rather than an in-place change.
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                ProjectModel deleteModel = (ProjectModel) data.getSerializableExtra("delete");
                if (deleteModel != null) {
                    // 删除了
                    refresh();
                } else {
                    ProjectModel copyModel = (ProjectModel) data.getSerializableExtra("copy");
                    if (copyModel != null) {
                        // 复制了
                        refresh();
                    }
                }
            }
        }
    }

    @Override
    public void onNeedLoadMore(BaseRecyclerAdapter adapter) {
    }

    @Override
    public void refresh() {
        super.refresh();

        // Does nothing when logged out. On the first call it adds 1 to the zero-based Calendar
        // month before setEndData, which subtracts it again; later calls reload with the end date
        // already set.
        if (Api.getUserService().isLogined()) {
            if (mEndDateStr == null) {
                int year = mEndDate.get(Calendar.YEAR);
                int month = mEndDate.get(Calendar.MONTH) + 1;
                int day = mEndDate.get(Calendar.DAY_OF_MONTH);
                setEndData(year, month, day);  // 加载本地数据库
            } else {
                loadMyProjects();
            }
        }
    }

    protected void loadMyProjects() {
        if (Api.getUserService().isLogined()) {
            // The query and row-building run on an IO thread, and the adapter is only touched from
            // the main thread in the subscriber.
            if (mSubscription != null) mSubscription.unsubscribe();
            mSubscription = Observable.create(new Observable.OnSubscribe<List<MyProjectModel>>() {
                @Override
                public void call(Subscriber<? super List<MyProjectModel>> subscriber) {
                    // Appending 23:59:59 makes the bound the last second of the end date rather
                    // than its start.
                    List<ProjectModel> projectModels
                            = Api.getProjectService().getLocalList(mEndDateStr + " 23:59:59");
                    List<MyProjectModel> models = getParseModels(projectModels);
                    subscriber.onNext(models);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<MyProjectModel>>() {
                        @Override
                        public void call(List<MyProjectModel> myProjectModels) {
                            // Clears the handle first, so the next load has nothing left to
                            // unsubscribe.
                            mSubscription = null;
                            mAdapter.setData(myProjectModels);
                        }
                    });
        }
    }

    /**
     * Builds one type 1 row per project, in input order. The first row seen for each day carries
     * that day's date label, and later rows of the same day carry none. Null input yields only the
     * "add" row.
     */
    private List<MyProjectModel> getParseModels(List<ProjectModel> projectModels){
        List<MyProjectModel> models = new ArrayList<MyProjectModel>();
        Set<String> dates = new HashSet<>();
        if (projectModels != null) {
            for (int i = 0; i < projectModels.size(); i++) {
                ProjectModel p = projectModels.get(i);
                MyProjectModel m = new MyProjectModel();
                Date markTime = p.getMarkDate();
                // Projects without a mark date are logged, keep zero year, month and day, and
                // share this one placeholder label.
                String timeDate = "0000-00-00";
                if (markTime != null) {
                    Calendar time = Calendar.getInstance();
                    time.setTime(markTime);

                    m.setYear(time.get(Calendar.YEAR));
                    m.setDay(time.get(Calendar.DAY_OF_MONTH));
                    // The month is stored zero-based, so the label adds 1. For example, MONTH 2
                    // with day 5 gives "<year>-03-05".
                    m.setMonth(time.get(Calendar.MONTH));

                    timeDate = dateStr(m.getYear(), m.getMonth() + 1, m.getDay());
                } else {
                    Lg.e("MyProjectFragment", "bad mark date:" + p.getMarkTime());
                }
                boolean contains = dates.contains(timeDate);
                if (!contains) {
                    m.setDate(timeDate);
                    dates.add(timeDate);
                }
                m.setType(1);
                m.setProjectModel(p);
                models.add(m);
                Lg.d("MyProjectFragment", "parseModel: date=" + timeDate + ", time=" + markTime
                        + ", markTime=" + p.getMarkTime());
            }
        }
        // When no project falls on the end date, a type 0 "add" row for that day goes at the top,
        // with a zero-based month like the project rows.
        if (!dates.contains(mEndDateStr) ){
            MyProjectModel todayModel = new MyProjectModel();
            todayModel.setType(0);
            todayModel.setDate(mEndDateStr);
            todayModel.setYear(mEndDate.get(Calendar.YEAR));
            todayModel.setMonth(mEndDate.get(Calendar.MONTH));
            todayModel.setDay(mEndDate.get(Calendar.DAY_OF_MONTH));
            models.add(0, todayModel);
        }
        return models;
    }

    @Override
    public void onDataLoaded(List<ProjectModel> data) {
        // The spinner stops even when the fragment has gone, before the detach check returns.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (isDetached() || getContext() == null) return;
        int size = data.size();
        mAdapter.setData(getParseModels(data));
        // The size of the incoming list decides this, not the row count, so an empty result still
        // gets the "add" row plus the empty-view header.
        if (size > 0){
            mAdapter.setHeaderView(null);
        } else {
            mAdapter.setHeaderView(mEmptyView);
        }
        // A short page ends paging. For example, with a page size of 20, a page of 12 sets end
        // reached and a page of 20 leaves load-more open.
        if (size < mMission.getPageSize()) {
            mAdapter.setDataEndReached(true);
        } else {
            mAdapter.setDataEndReached(false);
        }
    }

    @Override
    public void onLoadError(String error, int errorCode) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (isDetached() || getContext() == null) return;
        // A login-required code starts login and reloads only if the user ends up logged in. Other
        // positive codes show the message, or a default text when it is null, and zero or negative
        // codes stay silent.
        if (Api.needLogin(errorCode)) {
            // 需要登录
            Api.getUserService().login(new Runnable() {
                @Override
                public void run() {
                    if (Api.getUserService().isLogined()) {
                        refresh();
                    }
                }
            });
        } else if(errorCode > 0){
            ToastUtil.toast(getContext(), error == null ? getString(R.string.msg_loading_failed) : error);
        }
    }

    @Override
    public void onMoreDataLoaded(List<ProjectModel> data) {
        if (getContext() == null) return;
        int size = data.size();
        // getParseModels runs on this batch alone, so date labels and the "add" row are worked out
        // per batch, not across rows already in the adapter.
        mAdapter.addData(getParseModels(data));
        mAdapter.setDataEndReached(size < mMission.getPageSize());
    }

    @Override
    public void onLoadMoreError(String error, int errorCode) {
        mAdapter.hideLoadMoreView();
        if(errorCode > 0){
            ToastUtil.toast(getContext(), error == null ? getString(R.string.msg_loading_failed) : error);
        }
    }

    @Override
    public void onProjectDelete(ProjectModel project) {
    }

    private String s2(int value) {
        // Pads to two digits. For example, 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : "" + value;
    }

    private String dateStr(int year, int month, int day) {
        return year + "-" + s2(month) + "-" + s2(day);
    }

    /**
     * Takes a one-based month, stores it as month-1 in the Calendar, formats mEndDateStr with zero
     * padding, then reloads. It is public, so the host can move the end date.
     */
    public void setEndData(int year, int month, int day){
        mEndDate.set(year, month - 1 , day);
        mEndDateStr = dateStr(year, month, day);
        loadMyProjects();
    }

    /**
     * Implemented by the host activity, which onAttach detects by an instanceof check.
     */
    public interface MyCallback{
        void onShowPickTemplate();
        void onScrollStart();
        void onScrollEnd();
    }
}
