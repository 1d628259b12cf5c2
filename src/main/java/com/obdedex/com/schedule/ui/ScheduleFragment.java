package com.obdedex.com.schedule.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.EventCallback;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.calendar.EventAddDialogFragment;
import com.obdedex.com.schedule.SchCategory;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.schedule.list.ScheduleAdapter;
import com.obdedex.com.util.KeyboardUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleFragment extends BaseFragment implements View.OnClickListener, SchCategoryView.OnItemSelectedListener, KeyboardUtil.SoftKeyboardListener {
    private ListView listView;
    private SchCategoryView categoryView;
    private ScheduleAdapter adapter;
    private AgendaEditFragment agendaFragment;
    /**
     * The load in progress; it is cancelled before each new load so only the newest result fills
     * the adapter, and it is cleared once a result arrives.
     */
    private Subscription subscription;
    /**
     * Set by refresh messages or by clearLastCheckedTodo when the fragment is hidden, consumed
     * when it becomes visible again, and reset by every completed load.
     */
    private boolean needsRefresh;
    private boolean addingTodo;
    private int listPaddingBottom;
    private View addButton;
    private View maskBottom;
    private View maskTop;
    /**
     * Holds the keyboard-showing state from the previous onKeyboardChanged call, so a hide is
     * acted on only as a change from showing.
     */
    private boolean lastUserVisible;
    private EventAddDialogFragment eventAddDialog;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.schudule_fragment, container, false);
    }

    @Override
    protected void initView() {
        this.maskBottom = findView(R.id.listMaskBottom);
        this.maskTop = findView(R.id.listMaskTop);
        this.addButton = findView(R.id.btn_add);
        this.addButton.setOnClickListener(this);
        this.listView = (ListView) findView(R.id.listView);
        this.categoryView = (SchCategoryView) findView(R.id.category_view);
        // A synthetic first entry, with a name from resources and a fixed color and no id set
        // here, is placed before the controller's categories, so position 0 of the bar is this
        // entry.
        ArrayList<SchCategory> categories = new ArrayList<>();
        SchCategory allCategory = new SchCategory();
        allCategory.setName(getString(R.string.text_image_all));
        allCategory.setColor("#FF667389");
        categories.add(allCategory);
        categories.addAll(ScheduleController.getInstance().getCategories());
        categoryView.setData(categories);
        this.categoryView.setOnItemSelectedListener(this);
        this.adapter = new ScheduleAdapter(getContext());
        this.listView.setAdapter(adapter);
        this.listPaddingBottom = listView.getPaddingBottom();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!addingTodo) {
                    return;
                }
                for (int i = 0; i < listView.getChildCount(); i++) {
                    listView.getChildAt(i);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load, once the views from initView exist.
        refresh();
    }

    @Override
    public void refresh() {
        loadEvents(null);
    }

    public void loadEvents(final Todo todo) {
        if (listView == null) {
            return;
        }
        addButton.setVisibility(addingTodo ? View.GONE : View.VISIBLE);

        super.refresh();
        // Cancel any earlier load so its late result cannot overwrite this one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<List<EventItem>>() {
                    @Override
                    public void call(Subscriber<? super List<EventItem>> subscriber) {
                        subscriber.onNext(EventManager.getInstance().getScheduleEvents(categoryView.getSelectedId(), addingTodo, subscriber));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<EventItem>>() {
                    @Override
                    public void call(List<EventItem> eventItems) {
                        needsRefresh = false;
                        // The adapter is cleared and refilled completely on each result, not
                        // merged.
                        adapter.clear();
                        if (eventItems != null && todo != null) {
                            for (EventItem eventItem : eventItems) {
                                if (eventItem.type == EventItem.EventType.INPUT && eventItem.kind == EventItem.EventType.TODO) {
                                    eventItem.content.data = todo;
                                }
                            }
                        }
                        adapter.addItems(eventItems);
                        subscription = null;
                        // In adding mode the input row is handled in two hops: 100 ms after the
                        // list fills, delayedHighlightRunnable posts updateFirstItemRunnable
                        // another 200 ms later. About 300 ms in total passes before the title is
                        // refreshed and the keyboard opens, which gives the list time to lay out
                        // its rows.
                        if (addingTodo) {
                            listView.postDelayed(delayedHighlightRunnable, 100);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so onScheduleEvent receives messages
        // for the whole time the fragment is attached.
        EventManager.getInstance().register(this);
        KeyboardUtil.observeSoftKeyboard(getActivity(), this);
    }

    @Override
    public void onDetach() {
        EventManager.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void onResume() {
        LogHelper.Logger.log("ScheduleFragment", "onResume");
        super.onResume();
        EventItem.EventType[] types = new EventItem.EventType[]{EventItem.EventType.AGENDA, EventItem.EventType.TODO};
        if (EventManager.getInstance().hasEvents(types)) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.endEvent(EVENT_NAME);
        // The Boolean from clearLastCheckedTodo is ignored here, whereas setUserVisibleHint uses
        // it to decide on a later reload.
        ScheduleController.getInstance().clearLastCheckedTodo();
        ScheduleController.getInstance().scheduleGenNextTodos();
        LogHelper.Logger.log("ScheduleFragment", "onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogHelper.Logger.log("ScheduleFragment", "setUserVisibleHint:" + isVisibleToUser);
        // When shown, reload only if a hide or a message marked a reload as owed.
        if (isVisibleToUser) {
            if (needsRefresh) {
                refresh();
            }
        }
        if (!isVisibleToUser) {
            ScheduleController.getInstance().scheduleGenNextTodos();
            EventManager.getInstance().refreshTypes(new EventItem.EventType[]{EventItem.EventType.TODO});
            needsRefresh = ScheduleController.getInstance().clearLastCheckedTodo();
            stopAddingTodo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleEvent(EventMessage msg) {
        switch (msg.action) {
            case 0:
                if (msg.type == EventItem.EventType.TODO) {
                    if (msg.flag == 0) {
                        LogHelper.Logger.log("ScheduleFragment", "onScheduleEvent:cancel failed:" + msg);
                    } else {
                        LogHelper.Logger.log("ScheduleFragment", "onScheduleEvent:cancel success:" + msg);
                        stopAddingTodo();
                    }
                }
                break;
            case EventMessage.ACTION_REFRESH:
            case EventMessage.ACTION_REFRESH_ALL:
                if (msg.type == EventItem.EventType.AGENDA || msg.type == EventItem.EventType.TODO) {
                    needsRefresh = true;
                    if (msg.type == EventItem.EventType.TODO) {
                        stopAddingTodo();
                    }
                    refresh();
                }
                break;
            case 2:
                if (msg.type == EventItem.EventType.TODO) {
                    startAddingTodo(null);
                }
                break;
        }
    }

    /**
     * Queued in EventManager while adding mode is on and removed again by stopAddingTodo; running
     * it leaves adding mode.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            stopAddingTodo();
        }
    };
    /**
     * Ignored while already adding, so a repeated request neither reloads nor queues the task
     * twice.
     */
    public void startAddingTodo(Todo todo) {
        if (addingTodo) {
            return;
        }
        addingTodo = true;
        EventManager.getInstance().enqueueTask(refreshRunnable);
        loadEvents(todo);
    }

    public void stopAddingTodo() {
        // Before the list and its adapter exist this does nothing, and addingTodo keeps its value.
        if (null == listView || null == listView.getAdapter()) {
            return;
        }
        addingTodo = false;
        // Reloads only while visible; a hidden fragment relies on needsRefresh instead.
        if (getUserVisibleHint()) {
            refresh();
        }
        EventManager.getInstance().dequeueTask(refreshRunnable);
        // Hides the keyboard of the first visible row whose tag is an InputViewHolder, then stops
        // searching.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View childAt = listView.getChildAt(i);
            if (childAt.getTag() instanceof ScheduleAdapter.InputViewHolder) {
                ScheduleAdapter.InputViewHolder holder = (ScheduleAdapter.InputViewHolder) childAt.getTag();
                if (holder != null) {
                    holder.hideKeyboard();
                }
                break;
            }
        }
    }

    @Override
    public void onItemSelected(SchCategory item, int position) {
        // Any real selection, including the synthetic first entry, reloads using the new selected
        // id.
        if (position == -1 || item == null) {
            return;
        }
        refresh();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            EventCallback callback = null;
            // The callback is used only when the host context implements EventCallback; otherwise
            // it stays null.
            if (getContext() instanceof EventCallback) {
                callback = (EventCallback) getContext();
            }
            // When events can be inserted, the add dialog is created and configured once and then
            // reused, and it is not shown again while visible; otherwise the host's onAddTodo is
            // used if a callback exists. Any exception from show is printed and swallowed.
            if (AgendaHelper.canInsertEvent(getContext())) {
                if (eventAddDialog == null) {
                    eventAddDialog = new EventAddDialogFragment();
                    eventAddDialog.setSource("create_from_schedule");
                    eventAddDialog.setOptionsHidden(true);
                    eventAddDialog.setListener(callback);
                }
                if (eventAddDialog.isVisible()) {
                    return;
                }

                try {
                    eventAddDialog.show(getFragmentManager(), "EventAddDialogFragment.Schedule");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (callback != null) {
                callback.onAddTodo();
            }
        }
    }

    @Override
    public void onKeyboardChanged(int keyboardExposedHeight, boolean isKeyboardShowing) {
        // While adding, a keyboard opening refreshes the title and shows the keyboard on the input
        // row. A hide after a showing state commits the title and only clears the flag; unlike
        // stopAddingTodo, it neither reloads nor dequeues refreshRunnable.
        if (addingTodo && isKeyboardShowing) {
            updateFirstItemRunnable.run();
        } else if (!isKeyboardShowing && lastUserVisible && addingTodo) {
            resetFirstItemRunnable.run();
            addingTodo = false;
        }

        lastUserVisible = isKeyboardShowing;
    }

    /**
     * Acts only on the first visible child tagged with an InputViewHolder, so off-screen input
     * rows are untouched.
     */
    private Runnable updateFirstItemRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child.getTag() instanceof ScheduleAdapter.InputViewHolder) {
                    ScheduleAdapter.InputViewHolder holder = (ScheduleAdapter.InputViewHolder) child.getTag();
                    holder.refreshTitle();
                    holder.showKeyboard();
                    break;
                }
            }
        }
    };

    private Runnable resetFirstItemRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child.getTag() instanceof ScheduleAdapter.InputViewHolder) {
                    ScheduleAdapter.InputViewHolder holder = (ScheduleAdapter.InputViewHolder) child.getTag();
                    holder.commitTitle();
                    break;
                }
            }
        }
    };

    private Runnable delayedHighlightRunnable = new Runnable() {
        @Override
        public void run() {
            listView.postDelayed(updateFirstItemRunnable, 200);
        }
    };

    @Override
    protected boolean shouldKeepView() {
        return false;
    }

    /**
     * One name shared by the MobclickAgent page start and end, StatUtil.endEvent and getEventName.
     */
    public static final String EVENT_NAME = "EVENT_ACTIVE_PLAN";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onPageEnd in onDestroy, so the page is tracked over the fragment's whole
        // create-to-destroy span.
        MobclickAgent.onPageStart(EVENT_NAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd(EVENT_NAME);
    }

    @Override
    protected String getEventName() {
        return EVENT_NAME;
    }
}
