/*
 * Lists the logged-in user's locally stored projects for one selected day in a RecyclerView.
 * refresh picks today's date when no date is chosen yet. selectDate formats the date and calls
 * loadProjects, which queries the local project service on an IO thread, turns the rows into list
 * items with buildItems and hands them to the adapter on the main thread. Clicking a project opens
 * EventPreviewActivity for a result, and a delete or copy result reloads the list. Clicking the
 * placeholder item asks the host to pick a template. The host activity's listeners are picked up
 * in onAttach and dropped in onDetach; the paged-loader callbacks also feed buildItems.
 */
package com.obdedex.com.myevents;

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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.loader.ProjectListLoader;
import com.obdedex.com.api.model.MyProjectModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.fragment.ProjectPickListener;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.myevents.adapter.MyProjectAdapter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class MyProjectFragment extends BaseFragment
        implements PagedListLoader.PageCallback<ProjectModel>, PagedListLoader.NextPageCallback<ProjectModel>,
        ProjectService.ProjectConsumer, BaseRecyclerAdapter.OnItemClickListener<MyProjectModel>,
        BaseRecyclerAdapter.OnLoadMoreListener {

    private XSwipeRefreshLayout refreshLayout;

    /**
     * Its page size sets the adapter's preload offset and the no-more-data check. It is cancelled
     * in onDetach.
     */
    private ProjectListLoader requestHandle = new ProjectListLoader();

    private MyProjectAdapter adapter;

    private View emptyView;

    /**
     * The host is held weakly and is only used by the empty view's button to call onCancelPick.
     */
    private WeakReference<ProjectPickListener> hostRef;

    /**
     * Strong reference to the host's scroll and pick callbacks, cleared in onDetach. Each use
     * checks it for null.
     */
    private ScrollAndPickListener listener;

    public interface ScrollAndPickListener {
        void onScrollDragging();

        void onScrollIdle();

        void onPickTemplate();
    }

    public static final int REQUEST_CODE_PREVIEW = 20;

    /**
     * Holds the selected day. Its MONTH field is 0-based, while selectedDate and selectDate use
     * 1-based months.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Selected day as year-MM-dd, built by formatDate. It stays null until the first refresh or
     * selectDate.
     */
    private String selectedDate;

    /**
     * The load still in flight, or null when none is pending.
     */
    private Subscription loadSubscription;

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
        if (context instanceof ProjectPickListener) {
            hostRef = new WeakReference<>((ProjectPickListener) context);
        }
        if (context instanceof ScrollAndPickListener) {
            listener = (ScrollAndPickListener) context;
        }
        // Registers this fragment as the local service's consumer; onDetach clears it. accept
        // ignores what it receives.
        ApiManager.getLocalService().setListener(this);
    }

    @Override
    public void onDetach() {
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        hostRef = null;
        listener = null;
        super.onDetach();
        // The cast picks the ProjectConsumer overload of setListener for the null argument.
        ApiManager.getLocalService().setListener((ProjectService.ProjectConsumer) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_project, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the existing rows when coming back to the screen, so edits made elsewhere show
        // up without a reload.
        if (adapter != null && adapter.getDataCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);

        findView(R.id.btn_pick_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickTemplate();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (listener != null) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        listener.onScrollDragging();
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        listener.onScrollIdle();
                    }
                }
            }
        });

        adapter = new MyProjectAdapter(getContext());
        adapter.setOnItemClickListener(this);
        // Integer division: the offset is half the loader's page size.
        adapter.setPreloadOffset(requestHandle.getPageSize() / 2);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new MyLinearLayoutManager(null,
                LinearLayoutManager.VERTICAL, false));

        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_my_project_empty, recyclerView, false);
        emptyView.findViewById(R.id.btnToSelectTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hostRef != null) {
                    ProjectPickListener host = hostRef.get();
                    if (host != null) {
                        host.onCancelPick();
                    }
                }
            }
        });

        // onStart also calls refresh, so several loads can start close together. loadProjects
        // unsubscribes the older one, so only the last load sets the data.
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
    public void onItemClick2(MyProjectModel model, int position) {
        StatUtil.trackEvent(getContext(), "EVENT_CLICK_ME_OBDEDEX");
        // Type 1 rows wrap a project. Type 0 is the placeholder that buildItems adds for a date
        // with no projects.
        if (model.getType() == 1) {
            openPreview(model.getProjectModel());
        } else if (model.getType() == 0) {
            if (listener != null) {
                listener.onPickTemplate();
            }
        }
    }

    private void openPreview(ProjectModel project) {
        Intent in = new Intent(getContext(), EventPreviewActivity.class);
        in.putExtra("project", project);
        // Sends the selected day as mark_time only when DensityUtil.formatDate returns a non-null
        // string.
        if (calendar != null) {
            String date = DensityUtil.formatDate(calendar.getTime());
            if (date != null) {
                in.putExtra("mark_time", date);
            }
        }

        LogHelper.Logger.info("MyProjectFragment", "preview" + project);
        // Open preview
        startActivityForResult(in, REQUEST_CODE_PREVIEW);
        getActivity().overridePendingTransition(0,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A delete result and a copy result both lead to the same reload.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {
            if ((ProjectModel) data.getSerializableExtra("delete") != null) {
                refresh();
            } else if ((ProjectModel) data.getSerializableExtra("copy") != null) {
                refresh();
            }
        }
    }

    @Override
    public void accept(ProjectModel projectModel) {
    }

    @Override
    public void refresh() {
        super.refresh();

        // Without a logged-in session nothing is loaded, and the adapter keeps whatever it already
        // shows.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            //TODO 未登录
            return;
        }

        if (selectedDate == null) {
            // On the first refresh the calendar still holds the current time, so today is
            // selected. MONTH gets +1 because selectDate expects a 1-based month.
            selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            loadProjects();
        }
    }

    protected void loadProjects(){
        if (!ApiManager.getUserSession().isLoggedIn()) {
            //TODO 未登录
            return;
        }

        // A pending load is unsubscribed before being replaced, so only the newest load sets the
        // adapter data.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // The query and buildItems run on the IO scheduler; the result is delivered on the main
        // thread, where the adapter is touched.
        loadSubscription = Observable.create(new Observable.OnSubscribe<List<MyProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<MyProjectModel>> subscriber) {

                // The end of the selected day, as a string such as selectedDate followed by "
                // 23:59:59", is passed as the cutoff. The local service decides which projects
                // match it.
                List<ProjectModel> projectModels = ApiManager.getLocalService()
                        .queryLocalProjects(selectedDate + " 23:59:59");

                List<MyProjectModel> list = buildItems(projectModels);

                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<MyProjectModel>>() {
                    @Override
                    public void call(List<MyProjectModel> list) {
                        // The load has finished, so there is no longer a pending subscription to
                        // cancel.
                        loadSubscription = null;
                        adapter.setData(list);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadSubscription = null;
                        LogHelper.Logger.warn("MyProjectFragment", "load projects failed:" + throwable);
                    }
                });
    }

    /**
     * Turns projects into type 1 items in the order given. Only the first item for each day
     * carries the date string. For example, projects on days A, A, B with C selected give four
     * items: a C placeholder, A with its date, A without, and B with its date. Projects with no
     * mark date share the "0000-00-00" key.
     */
    private List<MyProjectModel> buildItems(List<ProjectModel> projects) {

        List<MyProjectModel> items = new ArrayList<>();

        Set<String> set = new HashSet<>();

        if (projects != null) {
            for (int i=0; i<projects.size(); i++ ) {
                ProjectModel project = projects.get(i);

                MyProjectModel model = new MyProjectModel();
                Date time = project.getMarkDate();
                String date = "0000-00-00";

                if (time != null) {
                    // This local calendar shadows the field, so splitting a project's date leaves
                    // the selected date unchanged.
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTime(time);
                    model.setYear(calendar.get(Calendar.YEAR));
                    model.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                    // The month is stored 0-based like Calendar, so +1 is added before formatting
                    // the key.
                    model.setMonth(calendar.get(Calendar.MONTH));

                    date = formatDate(model.getYear(), model.getMonth() + 1, model.getDay());

                } else {
                    LogHelper.Logger.warn("MyProjectFragment", "bad mark date:" + project.getMarkTime());
                }

                if (!set.contains(date)) {
                    model.setDate(date);
                    set.add(date);
                }

                model.setType(1);
                model.setProjectModel(project);

                items.add(model);
                LogHelper.Logger.debug("MyProjectFragment", "parseModel: date=" + date +", time=" + time + ", markTime=" + project.getMarkTime());
            }
        }

        // No project fell on the selected day, so a type 0 placeholder dated selectedDate is put
        // at the front of the list.
        if (!set.contains(selectedDate)) {
            // Add an empty item for the selected date if it has no projects
            MyProjectModel model = new MyProjectModel();
            model.setType(0);
            model.setDate(selectedDate);

            model.setYear(calendar.get(Calendar.YEAR));
            // Same 0-based month convention as the project items.
            model.setMonth(calendar.get(Calendar.MONTH));
            model.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            items.add(0, model);
        }
        return items;
    }

    @Override
    public void onRefresh2(List<ProjectModel> list) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // A loader callback can arrive after detach, when there is no context left to build items
        // or show messages.
        if (isDetached() || getContext() == null) {
            return;
        }

        int size = list.size();
        adapter.setData(buildItems(list));
        // A page shorter than the page size means the server has nothing more to send. For
        // example, 13 items against a page size of 20 stops further loading.
        adapter.setNoMoreData(size < requestHandle.getPageSize());
    }

    @Override
    public void onRefreshError(String data, int errno) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (isDetached() || getContext() == null) {
            return;
        }

        // A toast is shown only for a positive errno, and the server text is preferred over the
        // generic message.
        if (errno > 0) {
            String msg = data == null ? getString(R.string.msg_loading_failed) : data;
            ToastUtil.show(getContext(), msg);
        }
    }

    @Override
    public void onLoadMore(BaseRecyclerAdapter requester) {

    }

    @Override
    public void onLoadMore(List<ProjectModel> list) {
        if (getContext() == null) {
            return;
        }
        int size = list.size();
        adapter.appendData(buildItems(list));
        adapter.setNoMoreData(size < requestHandle.getPageSize());
    }

    @Override
    public void onLoadMoreError(String data, int errno) {
        // Restores the loading footer after a failed page load.
        adapter.showLoadingFooter();
        if (errno > 0) {
            String msg = data == null ? getString(R.string.msg_loading_failed) : data;
            ToastUtil.show(getContext(), msg);
        }
    }

    private String padTwoDigits(int value) {
        // Pads single digits: 7 gives "07", 12 stays "12".
        return value < 10 ? "0" + value : "" + value;
    }

    private String formatDate(int year, int month, int day) {
        return year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
    }

    public void selectDate(int year, int month, int day) {
        // Takes a 1-based month and subtracts one for Calendar. selectDate(y, 3, 5) sets March 5
        // of year y and selectedDate becomes y-03-05.
        calendar.set(year, month - 1, day);
        selectedDate = formatDate(year, month, day);

        loadProjects();
    }
}
