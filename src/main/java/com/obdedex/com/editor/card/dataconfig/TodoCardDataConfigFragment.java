package com.obdedex.com.editor.card.dataconfig;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.editor.card.TodoCard;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.myevents.mgr.DayEvent;
import com.obdedex.com.myevents.mgr.EventManager;
import com.obdedex.com.myevents.mgr.MsgInfo;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleUtil;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TodoCardDataConfigFragment extends CardDataConfigFragment implements BaseListAdapter.OnSelectionChangeListener<Todo> {

    private ListView mListView;
    private TodoSelectAdapter mAdapter;
    private Subscription mSubscription;
    /**
     * This array must stay sorted: loadData() looks ids up in it with Arrays.binarySearch.
     */
    private String[] mSelectedIds;
    private TodoEditFragment mTodoEditFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before any view, so getCardData() and showSelectionCount() can use it
        // once onViewCreated() runs.
        mAdapter = new TodoSelectAdapter(getContext());
        mAdapter.setOnSelectionChangeListener(this);
        if (savedInstanceState != null) {
            // onSaveInstanceState() writes ids in selection order, not sorted, so they are sorted
            // here.
            mSelectedIds = savedInstanceState.getStringArray("selected");
            // ids are looked up with binary search
            if (mSelectedIds != null) {
                Arrays.sort(mSelectedIds);
            }
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_card_edit_todo;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate with a container attaches the layout and returns the container, which the base
        // class then does not add again.
        return inflater.inflate(R.layout.view_todo_card_list, container);
    }

    @Override
    protected String getCardData() {
        String data = null;
        if (mAdapter != null) {
            List<Todo> selection = mAdapter.getSelection();
            // The card data is built from the adapter's current selection in its own order.
            data = TodoCard.buildTodoCardData(selection);
        }
        return data;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);

        mListView.setEmptyView(view.findViewById(R.id.empty_view));

        // Before loading finishes the count is usually 0, so Done starts disabled.
        showSelectionCount();
        loadData();
        setTitle(getString(R.string.text_insert_todo));

        // The event-bus registration is undone in onDestroyView(), so it lasts as long as the
        // view.
        EventManager.getInstance().register(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This stops a load still in flight so its result does not reach a view that is gone.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        EventManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(MsgInfo info) {
        // Only this exact type, action and flag combination triggers a reload.
        if (info.type == DayEvent.Type.TODO && info.action == 5 && info.flag == 2) {
            loadData();
        }
    }


    private void loadData() {
        // The query runs on the io scheduler and the result is delivered on the main thread, where
        // the adapter is touched.
        mSubscription = Observable.create(new Observable.OnSubscribe<List<Todo>>() {
            @Override
            public void call(Subscriber<? super List<Todo>> subscriber) {
                Time time = new Time();
                time.setToNow();
                // Clearing hour, minute and second gives midnight today as the start of the range.
                time.minute = 0;
                time.second = 0;
                time.hour = 0;

                List<Todo> todos = ScheduleController.getInstance().getTodosInRange(time.toMillis(false),
                        -1L, 0);
                List<Todo> doneTodos = ScheduleController.getInstance().getDoneTodos(20);

                List<Todo> list = new ArrayList<Todo>();
                if (todos != null) {
                    list.addAll(todos);
                }
                if (doneTodos != null) {
                    list.addAll(doneTodos);
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Todo>>() {
                    @Override
                    public void call(List<Todo> list) {
                        if (mAdapter != null) {
                            // The selection is applied before setData so the first drawing already
                            // shows the ticks.
                            if (mSelectedIds != null) {
                                Set<Todo> selectedSet = new LinkedHashSet<>();
                                for (Todo todo : list) {
                                    int pos = Arrays.binarySearch(mSelectedIds, todo.getId());
                                    // binarySearch returns a negative value for a missing id, so
                                    // any index from 0 upward is a hit.
                                    if (pos > -1) {
                                        selectedSet.add(todo);
                                    }
                                }
                                mAdapter.select(selectedSet);
                            }
                            mAdapter.setData(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clearing the field when loading ends, by error or completion, lets
                        // onDestroyView() skip the unsubscribe.
                        mSubscription = null;
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        mSubscription = null;
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            List<Todo> selection = mAdapter.getSelection();
            String[] selected = new String[selection.size()];
            for (int i = 0; i < selection.size(); i++) {
                Todo todo = selection.get(i);
                selected[i] = todo.getId();
            }
            outState.putStringArray("selected", selected);
        }
    }

    public static CardDataConfigFragment newInstance(ElementData data) {
        TodoCardDataConfigFragment fragment = new TodoCardDataConfigFragment();

        DataAttrs attrs = data.getAttrs();
        // The selection is read from "cardData", falling back to "data", as a JSON array of
        // objects that each carry an "id".
        String cardDataStr = attrs.getStr("cardData", attrs.getStr("data"));
        if (cardDataStr != null) {
            try {
                JSONArray cardData = new JSONArray(cardDataStr);
                fragment.mSelectedIds = new String[cardData.length()];
                for (int i = 0; i < cardData.length(); i++) {
                    fragment.mSelectedIds[i] = cardData.getJSONObject(i).getString("id");
                }
                Arrays.sort(fragment.mSelectedIds);
            } catch (Throwable e) {
                Lg.w("TodoCardEditFragment", "newInstance: set selected ids", e);
            }
        }
        return fragment;
    }

    @Override
    public void onSelectionChange(Todo data, boolean selected) {
        showSelectionCount();
        List<Todo> selection = mAdapter.getSelection();
        String[] ids = new String[selection.size()];
        for (int i = 0; i < selection.size(); i++) {
            ids[i] = selection.get(i).getId();
        }
        // Kept sorted for the binarySearch in loadData().
        Arrays.sort(ids);
        mSelectedIds = ids;
    }

    private void showSelectionCount() {
        int selectionCount = mAdapter.getSelectionCount();
        // The count goes into the Done label; for example 3 selected shows that number and enables
        // Done, while 0 disables and dims it.
        setOkButtonText(getString(R.string.text_todo_insert_count, selectionCount));
        setOkButtonEnabled(selectionCount > 0);
    }

    @Override
    protected void onCreateClick() {
        super.onCreateClick();
        // Any editor still open from an earlier tap is closed before a new one is shown.
        if (mTodoEditFragment != null) {
            mTodoEditFragment.dismissAllowingStateLoss();
        }
        mTodoEditFragment = new TodoEditFragment();
        Todo todo = ScheduleController.getInstance().createTodo();
        mTodoEditFragment.setData(todo, true);

        mTodoEditFragment.show(getFragmentManager(), "editor");
    }

    private static class TodoSelectAdapter extends BaseListAdapter<Todo> implements View.OnClickListener{
        public TodoSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a holder kept in the row's tag, which onClick() also
            // reads.
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.view_todo_select_item, parent, false);

                holder = new ItemViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.subTitle);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.itemCheck = (CompoundButton) convertView.findViewById(R.id.btn_select);
                holder.todoCheck = (CheckBox) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            Todo todo = getItem(position);
            boolean checked = isSelected(todo);

            int count = getCount();
            // The background is picked by position so the list reads as one rounded block: with 3
            // rows, row 0 gets the top shape, row 1 the middle and row 2 the bottom; a single row
            // gets the all-round shape. The light variant marks selected rows.
            if (count > 1) {
                if (position == 0) {
                    convertView.setBackgroundResource(checked ? R.drawable.bg_radius_top_light : R.drawable.bg_radius_top_gray);
                } else if (position == count - 1) {
                    convertView.setBackgroundResource(checked ? R.drawable.bg_radius_btm_light : R.drawable.bg_radius_btm_gray);
                } else {
                    convertView.setBackgroundResource(checked ? R.drawable.bg_radius_mid_light : R.drawable.bg_radius_mid_gray);
                }
            } else {
                convertView.setBackgroundResource(checked ? R.drawable.bg_radius_all_light : R.drawable.bg_radius_all_gray);
            }

            holder.data = todo;
            holder.titleView.setText(todo.getName());
            // An end time of 0 hides the date line.
            if (todo.getEndTime() == 0) {
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(ScheduleUtil.formateTime(todo.getEndTime(), todo.isAllDay()));
            }

            holder.todoCheck.setChecked(todo.getStatus() == 1);
            holder.todoCheck.setOnClickListener(this);
            holder.todoCheck.setTag(todo);

            convertView.setSelected(checked);
            holder.itemCheck.setChecked(checked);

            convertView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            if(v.getTag() instanceof Todo) {
                Todo data = (Todo) v.getTag();
                // A CompoundButton is already toggled when its click listener runs, so isChecked()
                // is the new done state sent to checkTodo.
                boolean checked = ((CompoundButton) v).isChecked();
                ScheduleController.getInstance().checkTodo(data,checked,false);
            } else if(v.getTag() instanceof ItemViewHolder){
                ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
                Todo todo = viewHolder.data;
                if (!isSelected(todo)) {
                    select(todo);
                }else{
                    deselect(todo);
                }
            }
        }
    }

    static class ItemViewHolder {
        public TextView dateView;
        public Todo data;
        public TextView titleView;
        public CompoundButton itemCheck;
        public CheckBox todoCheck;
    }
}
