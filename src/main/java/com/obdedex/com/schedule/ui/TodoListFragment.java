package com.obdedex.com.schedule.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.builder.TodoEventSource;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.list.ScheduleListAdapter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TodoListFragment extends BaseFragment {


    ListView listView;
    private SwipeRefreshLayout refreshLayout;

    ScheduleListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_todo_list, container, false);
    }

    @Override
    protected void initView() {
        adapter = new ScheduleListAdapter(getContext());
        listView = (ListView) findView(R.id.listView);

        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, so edits made on other screens appear when the
        // user returns.
        refresh();
    }

    /**
     * Load that is still running; it is cleared when results arrive and cancelled by a new refresh
     * or on detach.
     */
    private Subscription subscription;
    private TodoEventSource converter;

    @Override
    public void refresh() {
        super.refresh();
        // Cancelling the earlier load stops a slower, older result from overwriting a newer one.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (converter == null) {
            // Created lazily and kept for later refreshes.
            converter = new TodoEventSource();
        }

        subscription = Observable.create(new Observable.OnSubscribe<List<EventItem>>() {
            @Override
            public void call(Subscriber<? super List<EventItem>> subscriber) {
                // Runs on the IO scheduler. A null result emits a null list rather than an error,
                // so the adapter receives null in that case.
                List<Todo> todos = ScheduleController.getInstance().queryTodos(-1, -1, -1);
                if (todos != null) {
                    EventItem event = new EventItem();
                    event.type = EventItem.EventType.TODO;
                    event.kind = EventItem.EventType.TODO;
                    List<EventItem> list = converter.toTimelineItems(event, todos);
                    EventManager.markItemPositions(list);
                    subscriber.onNext(list);
                } else {
                    subscriber.onNext((List<EventItem>)null);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<EventItem>>() {
            @Override
            public void call(List<EventItem> list) {
                // Runs on the main thread; it stops the refresh spinner whether or not any items
                // came back.
                adapter.setItems(list);
                subscription = null;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage info) {
        if (info == null || info.type != EventItem.EventType.TODO) {
            return;
        }
        if (info.action == EventMessage.ACTION_REFRESH_ALL
                || info.action == EventMessage.ACTION_REFRESH) {
            refresh();
        } else if (info.action == 10) {
            // One info dialog is kept and reused; if it is already showing it is dismissed first,
            // and errors from that are ignored.
            if (todoInfoFragment == null) {
                todoInfoFragment = new TodoInfoFragment();
            }
            try {
                if (todoInfoFragment.isVisible()) {
                    todoInfoFragment.dismiss();
                }
            } catch (Exception ignored) {
            }
            todoInfoFragment.setTodo((Todo) info.data);
            todoInfoFragment.show(getFragmentManager(), "todo.info");
        }
    }

    private TodoInfoFragment todoInfoFragment;

    @Override
    public void onDetach() {
        // Unregisters and cancels any pending load before detaching, so no result reaches a
        // detached fragment.
        EventManager.getInstance().unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach, so messages arrive even before the view is created.
        EventManager.getInstance().register(this);
    }

}
