package com.obdedex.com.editor.card2;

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
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as its adapter's selection listener, so each select or deselect in the list updates
 * the done button and the sorted id array.
 */
public class TodoCardEditFragment extends CardEditFragment implements BaseListAdapter.SelectionListener<Todo> {

    /**
     * 返回由选中的 todo 生成的卡片数据
     */
    @Override
    protected String buildCardData() {
        // The adapter is created in onCreate, so null here means the fragment was never created,
        // and the card data is then null.
        if (adapter != null){
            return TodoCard.toJson(adapter.getSelectedItems());
        }
        return null;
    }

    private ListView listView;
    private TodoSelectAdapter adapter;
    private String[] selectedIds;
    private TodoEditFragment dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so the same adapter and its selection outlive a
        // recreated view and are available to buildCardData and updateCount.
        adapter = new TodoSelectAdapter(getContext());
        adapter.setSelectionListener(this);

        if (savedInstanceState != null){
            // The array was written by onSaveInstanceState in selection order, e.g. ["b","a"], and
            // becomes ["a","b"] after the sort below.
            selectedIds = savedInstanceState.getStringArray("selected");
            // 保存时按选中顺序存放，二分查找前需要排序
            if (selectedIds != null){
                Arrays.sort(selectedIds);
            }
        }
    }

    /**
     * 创建内容视图
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // With a non-null parent this inflate overload attaches the layout to parent and returns
        // parent itself, not the layout's root.
        return inflater.inflate(R.layout.view_todo_card_list, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // ListView shows the empty view while the adapter has no items, including before the first
        // load finishes.
        listView.setEmptyView(view.findViewById(R.id.empty_view));

        // Sets the done text and button from the adapter's current count before the list loads;
        // with nothing selected the button starts disabled.
        updateCount();
        loadTodos();
        setTitle(getString(R.string.text_insert_todo));
        // Paired with unregister in onDestroyView, so events only trigger reloads while the view
        // exists.
        EventManager.getInstance().register(this);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a load still in flight so its result is not applied after the view is gone;
        // subscription is null once a load has completed or failed.
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        EventManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMessage message){
        if (message.type == EventItem.EventType.TODO
                && message.action == 5
                && message.flag == 2){
            loadTodos();
        }
    }

    /**
     * Handle of the current load, reset to null by both the error and the completion callback.
     */
    private Subscription subscription;
    private void loadTodos(){
        // Queries run off the main thread via subscribeOn(io), and the adapter is updated on the
        // main thread via observeOn, since list views must be changed from the UI thread.
        subscription = Observable.create(new Observable.OnSubscribe<List<Todo>>() {
            @Override
            public void call(Subscriber<? super List<Todo>> subscriber) {
                Time t = new Time();
                t.setToNow();
                t.hour = 0;
                t.minute = 0;
                t.second = 0;
                List<Todo> todos = ScheduleController.getInstance().queryTodos(t.toMillis(false), -1, 0);
                List<Todo> topTodos = ScheduleController.getInstance().queryTopTodos(20);

                List<Todo> all = new ArrayList<Todo>();
                if (todos!= null){
                    all.addAll(todos);
                }

                if (topTodos != null){
                    all.addAll(topTodos);
                }

                // Emits the combined list once and completes, which makes the completion callback
                // clear subscription.
                subscriber.onNext(all);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Todo>>() {
                    @Override
                    public void call(List<Todo> todos) {
                        if (adapter != null) {

                            // Selection is applied before setItems, so the items arrive with their
                            // selection already in place.
                            if (selectedIds != null){
                                Set<Todo> set = new LinkedHashSet<Todo>();
                                for (Todo todo:todos){
                                    if (Arrays.binarySearch(selectedIds, todo.getId()) > -1){
                                        set.add(todo);
                                    }
                                }
                                adapter.selectAll(set);
                            }

                            adapter.setItems(todos);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a failed load the list keeps its previous items; only the handle is
                        // cleared.
                        subscription = null;
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        subscription = null;
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only ids are saved, in the adapter's selection order; onCreate sorts them on restore.
        if (adapter != null){
            List<Todo> selected = adapter.getSelectedItems();
            String[] ids = new String[selected.size()];
            for (int i=0;i<selected.size();i++){
                ids[i] = selected.get(i).getId();
            }
            outState.putStringArray("selected", ids);
        }
    }

    /**
     * 根据元素的卡片数据创建，并恢复已选中的 todo
     */
    public static CardEditFragment createFromElement(Element2 element) {
        TodoCardEditFragment fragment = new TodoCardEditFragment();
        PropertyStore attrs = element.getAttributes();
        // The value under "cardData" wins, and the "data" value is only the default; a null result
        // leaves selectedIds unset.
        String data = attrs.optString("cardData", attrs.getString("data"));
        if (data != null){
            try{
                // Expects an array of objects each with a string "id", e.g.
                // [{"id":"t2"},{"id":"t1"}] gives the sorted ids ["t1","t2"].
                JSONArray jsonArray = new JSONArray(data);

                fragment.selectedIds = new String[jsonArray.length()];

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    fragment.selectedIds[i] = json.getString("id");
                }

                Arrays.sort(fragment.selectedIds);
            }catch (Throwable tr){
                LogHelper.Logger.d("TodoCardEditFragment", "newInstance: set selected ids", tr);
            }
        }
        return fragment;
    }

    @Override
    public void onSelectionChanged(Todo item, boolean check) {
        // Besides refreshing the count, rebuilds the sorted id array from the adapter, so that an
        // event-driven reload keeps the current selection.
        updateCount();
        List<Todo> selected = adapter.getSelectedItems();
        String[] ids = new String[selected.size()];
        for (int i=0;i<selected.size();i++){
            ids[i] = selected.get(i).getId();
        }
        Arrays.sort(ids);
        selectedIds = ids;
    }

    private void updateCount(){
        int count = adapter.getSelectedCount();
        setDoneText(getString(R.string.text_todo_insert_count, count));
        setDoneEnabled(count > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_edit_todo;
    }

    @Override
    protected void createCard() {
        super.createCard();
        if (dialog != null){
            dialog.dismissAllowingStateLoss();
        }
        dialog = new TodoEditFragment();
        dialog.bindTodo(ScheduleController.getInstance().createDefaultTodo(), true);
        dialog.show(getFragmentManager(), "editor");
    }


    static class TodoViewHolder{

        public TextView subTitleView;
        public TextView titleView;
        public CompoundButton selectButton;
        public CheckBox checkBox;
        public Todo todo;

    }

    /**
     * 可选择 todo 的列表适配器
     */
    private static class TodoSelectAdapter extends BaseListAdapter<Todo>  implements View.OnClickListener {

        public TodoSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TodoViewHolder holder;
            View view  = convertView;
            // A row is inflated only when no recycled view is given; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                view = inflater.inflate(
                        R.layout.view_todo_select_item, parent, false);
                holder = new TodoViewHolder();

                holder.subTitleView = (TextView) view.findViewById(R.id.subTitle);

                holder.titleView = (TextView) view.findViewById(R.id.title);

                holder.selectButton = (CompoundButton) view.findViewById(R.id.btn_select);

                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

                view.setTag(holder);
            } else {
                holder = (TodoViewHolder) view.getTag();
            }


            // 填充item数据
            Todo todo = getItem(position);
            boolean selected = isSelected(todo);
            // The background depends on the row's place and on selection. With three items,
            // positions 0, 1 and 2 get the top, middle and bottom shapes, and a single item gets
            // the all-rounded shape. Each shape has a light variant for selected rows and a gray
            // one otherwise.
            if(getCount() > 1 ) {
                if (position == 0) {
                    view.setBackgroundResource(selected?R.drawable.bg_radius_top_light:R.drawable.bg_radius_top_gray);
                } else if (position == getCount() - 1) {
                    view.setBackgroundResource(selected?R.drawable.bg_radius_btm_light:R.drawable.bg_radius_btm_gray);
                } else {
                    view.setBackgroundResource(selected?R.drawable.bg_radius_mid_light:R.drawable.bg_radius_mid_gray);
                }
            } else {
                view.setBackgroundResource(selected?R.drawable.bg_radius_all_light:R.drawable.bg_radius_all_gray);
            }


            holder.todo = todo; // 保存todo
            holder.titleView.setText(todo.getName());

            if (todo.getEndTime() == 0) {
                holder.subTitleView.setVisibility(View.GONE);

            } else {
                holder.subTitleView.setVisibility(View.VISIBLE);
                String dataTxt = ScheduleFormatter.formatTime(
                        todo.getEndTime(), todo.isAllDay());

                holder.subTitleView.setText(dataTxt);
            }

            // The checkbox shows whether status equals 1 and is independent of selection, which is
            // drawn by selectButton and the row's selected state.
            holder.checkBox
                    .setChecked(todo.getStatus() == 1);
            holder.checkBox.setOnClickListener(this);
            holder.checkBox.setTag(todo);

            view.setSelected(selected);
            holder.selectButton.setChecked(selected);

            view.setOnClickListener(this);

            return view;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Todo){
                Todo todo = (Todo) v.getTag();
                // CompoundButton toggles before its click listener runs, so isChecked is already
                // the new state passed to checkTodo.
                boolean checked = ((CompoundButton) v).isChecked();
                ScheduleController.getInstance().checkTodo(todo, checked, false);
            } else if (v.getTag() instanceof TodoViewHolder){
                Todo todo = ((TodoViewHolder) v.getTag()).todo;
                if (!isSelected(todo)){

                    select(todo);
                } else {
                    deselect(todo);
                }
            }
        }


    }
}
