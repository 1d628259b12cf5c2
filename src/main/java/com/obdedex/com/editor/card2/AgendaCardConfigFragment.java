/*
 * Lets the user pick calendar event instances to insert as an agenda card, preselecting the ones
 * already stored in the card. newInstance reads the stored card JSON into a sorted id array.
 * onViewCreated binds the list, registers for agenda change messages and starts loadEvents.
 * loadEvents either asks for calendar permission or queries events on an IO thread: upcoming
 * instances first, then the last three months, without duplicates. On the main thread it marks the
 * loaded events whose key is in selectedIds. Each selection change keeps selectedIds sorted and
 * updates the done button. buildCardData turns the selected events into the JSON that the base
 * class renders.
 */
package com.obdedex.com.editor.card2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.editor.card.AgendaCard;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.builder.AgendaEventBuilder;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

public class AgendaCardConfigFragment extends CardEditFragment implements BaseListAdapter.SelectionListener<AgendaHelper.EventInstance> {
    protected static final String TAG = "AgendaCardDataConfigFragment";
    private ListView listView;
    private AgendaCardAdapter adapter;
    private String[] selectedIds;
    /**
     * Orders events by negating DensityUtil.compareTimes on beginTime, so the order is the reverse
     * of that method's. The same instance, or a pair with a null, counts as equal.
     */
    private static final Comparator<AgendaHelper.EventInstance> eventComparator = new Comparator<AgendaHelper.EventInstance>() {
        @Override
        public int compare(AgendaHelper.EventInstance lhs, AgendaHelper.EventInstance rhs) {
            if (lhs==rhs) {
                return 0;
            } else if (lhs==null || rhs==null) {
                return 0;
            } else {
                return -DensityUtil.compareTimes(lhs.beginTime, rhs.beginTime);
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_agenda_card_list, container);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AgendaCardAdapter(getContext());
        adapter.setSelectionListener(this);
        setTitle(getString(R.string.text_insert_event));
        if (savedInstanceState!=null) {
            // A saved selection replaces the ids that newInstance read from the element, so user
            // changes made before recreation are kept.
            selectedIds = savedInstanceState.getStringArray("selected");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the array here lets onNext in loadEvents restore the checks after the list
        // reloads.
        outState.putStringArray("selected", selectedIds);
    }

    @Override
    protected String buildCardData() {
        // Returns null when no adapter exists, and insertCardData in the base class then just
        // dismisses.
        if (adapter!=null) {
            List<AgendaHelper.EventInstance> selectedItems = adapter.getSelectedItems();
            return AgendaCard.agendaToJson(getContext(),selectedItems);
        }
        return null;
    }


    /**
     * Builds the fragment with the sorted ids of events already in the card, so they can be
     * preselected once events load. For example, the data [{"id":"7"},{"id":"3"}] gives
     * selectedIds {"3","7"}, and an entry without an id becomes "".
     */
    public static CardEditFragment newInstance(Element2 element) {
        AgendaCardConfigFragment fragment = new AgendaCardConfigFragment();
        PropertyStore attrs = element.getAttributes();
        // The "cardData" attribute wins, and "data" is read only as its fallback.
        String dataString = attrs.optString("cardData", attrs.getString("data"));
        if (dataString!=null) {
            try {
                JSONArray array = new JSONArray(dataString);
                fragment.selectedIds = new String[array.length()];
                for (int i=0; i< array.length(); i++) {
                    fragment.selectedIds[i] = array.optJSONObject(i).optString("id","");
                }
                // Sorting is required because onNext finds ids with Arrays.binarySearch.
                Arrays.sort(fragment.selectedIds);

            } catch (Throwable e) {
                LogHelper.warn("TodoCardEditFragment", "newInstance: set selected ids", e);
            }
        }
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // When events cannot be inserted, the empty list shows a different message, and below the
        // create button is hidden as well.
        if (!AgendaHelper.canInsertEvent(getContext())) {
            emptyView.setText(R.string.text_card_empty_agenda2);
        }
        // Runs before loading so the done button starts disabled with a count of 0.
        updateInsertCount();
        loadEvents();
        // This registration is paired with the unregister in onDestroyView, so onEvent only fires
        // while the view exists.
        EventManager.getInstance().register(this);
        if (!AgendaHelper.canInsertEvent(getContext())) {
            setCreateText(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMessage msg){
        // Any agenda-type message triggers a full reload of the list.
        if (msg.type==EventItem.EventType.AGENDA) {
            loadEvents();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updateInsertCount() {
        // With a count of 0 the done button is disabled, so an empty agenda cannot be inserted
        // from it.
        int count = adapter.getSelectedCount();
        setDoneText(getString(R.string.text_agenda_insert_count, count));
        setDoneEnabled(count>0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in loadEvents. Only the first result is checked,
        // which is READ_CALENDAR, the permission the query needs.
        if (requestCode==1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadEvents();
            }
        }
    }

    /**
     * Holds the running query, so a new load can cancel it and its older result cannot overwrite
     * newer data.
     */
    private Subscription loadSubscription;
    private void loadEvents() {
        if (SystemUtils.checkSelfPermissionSafe(getContext(), Manifest.permission.READ_CALENDAR)!=
                PackageManager.PERMISSION_GRANTED) {
            // Without read access the method asks for both calendar permissions and stops here.
            // Loading resumes in onRequestPermissionsResult once the permission is granted.
            requestPermissions(new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            }, 1);
            return;
        }
        if (loadSubscription!=null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.create(new Observable.OnSubscribe<List<AgendaHelper.EventInstance>>() {
            @Override
            public void call(Subscriber<? super List<AgendaHelper.EventInstance>> subscriber) {
                Time time = new Time();
                time.setToNow();
                // Clearing the time fields makes startTime midnight at the start of today.
                time.second = time.minute = time.hour = 0;
                // 今天的时间（从00：00开始）
                long startTime = time.toMillis(false);
                long endTime;
                // 三个月前的时间
                time.month -= 3;
                // Despite its name, endTime is the earlier bound of the history query: midnight
                // three months before today, with toMillis normalising the month.
                endTime = time.toMillis(false);

                long[] calendarIds = AgendaEventBuilder.getSelectedCalendarIds(getContext());
                int maxEvents = -1;
                // 查询近期日程
                List<AgendaHelper.EventInstance> dataset = new ArrayList<>();
                List<AgendaHelper.EventInstance> recentSchedulers = AgendaHelper.getInstance().
                        queryRecentInstances(getContext(), calendarIds, startTime + 1);
                if (recentSchedulers!=null) {
                    dataset.addAll(recentSchedulers);
                }
                // 查询历史日程(三个月内)
                AgendaHelper.EventInstance[] schedulers = AgendaHelper.getInstance().
                        queryInstances(getContext(), 0, calendarIds, endTime, startTime, maxEvents);
                if (schedulers!=null) {
                    // The history list is sorted by eventComparator and appended after the
                    // upcoming events.
                    Arrays.sort(schedulers, eventComparator);
                    for (int i =0; i< schedulers.length; i++) {
                        AgendaHelper.EventInstance schedule = schedulers[i];
                        // Skips history entries already present in the upcoming list, using
                        // EventInstance equality, so no event is listed twice.
                        if (recentSchedulers==null || !recentSchedulers.contains(schedule)) {
                            dataset.add(schedule);
                        }
                    }
                }
                subscriber.onNext(dataset);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AgendaHelper.EventInstance>>() {
                    @Override
                    public void onCompleted() {
                        loadSubscription = null;
                    }
                    @Override
                    public void onError(Throwable e) {
                        loadSubscription = null;
                        ToastUtil.showError(null, "Error!");
                        LogHelper.error(TAG, "loadData$onError", e);
                    }
                    @Override
                    public void onNext(List<AgendaHelper.EventInstance> schedules) {
                        // The checks are set before the items, so each row is drawn with its
                        // restored state on the first bind.
                        if (selectedIds!=null) {
                            Set<AgendaHelper.EventInstance> selectedSet = new LinkedHashSet<>();
                            for (AgendaHelper.EventInstance schedule : schedules) {
                                // Any non-negative index means the event's key is among the stored
                                // ids. This relies on selectedIds being sorted.
                                int index = Arrays.binarySearch(selectedIds, schedule.getKey());
                                if (index>-1) {
                                    selectedSet.add(schedule);
                                }
                            }
                            adapter.selectAll(selectedSet);
                        }
                        adapter.setItems(schedules);
                    }
                });
    }

    @Override
    public void onSelectionChanged(AgendaHelper.EventInstance item, boolean isSelect) {
        // Rebuilds selectedIds from the adapter's current selection, so a later reload or
        // recreation keeps the same checks.
        updateInsertCount();
        List<AgendaHelper.EventInstance> selectedItems = adapter.getSelectedItems();
        String[] ids = new String[selectedItems.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(selectedItems.get(i).getKey());
        }
        // Kept sorted for the Arrays.binarySearch lookup in loadEvents.
        Arrays.sort(ids);
        selectedIds = ids;

    }

    /**
     * Binds event rows and toggles an event's selection when its row is tapped.
     */
    static class AgendaCardAdapter extends BaseListAdapter<AgendaHelper.EventInstance> implements View.OnClickListener {

        public AgendaCardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AgendaItemViewHolder holder;
            // New rows cache their views in a holder stored as the row's tag. Recycled rows reuse
            // that holder.
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.view_agenda_select_item,parent,false);
                holder = new AgendaItemViewHolder();
                holder.subtitleView = (TextView) convertView.findViewById(R.id.subTitle);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.checkBox = (CompoundButton) convertView.findViewById(R.id.btn_select);
                convertView.setTag(holder);
            } else {
                holder = (AgendaItemViewHolder) convertView.getTag();
            }
            AgendaHelper.EventInstance item = getItem(position);
            boolean isSelected = isSelected(item);
            // The background depends on the row's place in the list. The first row gets the top
            // shape, the last the bottom shape, others the middle one, and a single row gets the
            // fully rounded one. The light variant marks a selected row and gray an unselected
            // one.
            if(getCount()>1) {
                if(position==0) {
                    convertView.setBackgroundResource(isSelected?R.drawable.bg_radius_top_light:R.drawable.bg_radius_top_gray);
                } else if(position==getCount()-1) {
                    convertView.setBackgroundResource(isSelected?R.drawable.bg_radius_btm_light:R.drawable.bg_radius_btm_gray);
                } else {
                    convertView.setBackgroundResource(isSelected?R.drawable.bg_radius_mid_light:R.drawable.bg_radius_mid_gray);
                }
            }else {
                convertView.setBackgroundResource(isSelected?R.drawable.bg_radius_all_light:R.drawable.bg_radius_all_gray);
            }
            // Rebinding the holder's item each time makes a click on a recycled row act on the
            // event now shown.
            holder.item = item;
            holder.titleView.setText(item.title);
            holder.subtitleView.setText(ScheduleFormatter.format(item.beginTime, item.endTime, item.allDay, convertView.getContext()));
            convertView.setSelected(isSelected);
            holder.checkBox.setChecked(isSelected);
            LogHelper.debug(TAG, "selected:" + convertView.isSelected());
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only rows carrying a holder tag respond, and a tap flips that event between selected
            // and deselected.
            if (v.getTag() instanceof AgendaItemViewHolder) {
                AgendaHelper.EventInstance schedule = ((AgendaItemViewHolder) v.getTag()).item;
                if (isSelected(schedule)) {
                    deselect(schedule);
                } else {
                    select(schedule);
                }
            }
        }

    }

    /**
     * Caches a row's views and the event bound to it for getView and onClick.
     */
    static class AgendaItemViewHolder {
        public TextView subtitleView;
        public AgendaHelper.EventInstance item;
        public TextView titleView;
        public CompoundButton checkBox;
    }

    @Override
    protected void createCard() {
        super.createCard();
        AgendaHelper.EventInstance newSchedule = new AgendaHelper.EventInstance();
        Time time = ScheduleController.getInstance().getNextHalfHourTime();
        newSchedule.beginTime = time.toMillis(false);
        newSchedule.endTime = newSchedule.beginTime + 1000 * 60 * 60;
        newSchedule.id = 0l;

        StatUtil.startEvent(" EVENT_ACTIVE_CREATCALENDAR");
        Intent intent = AgendaHelper.getInstance().showEventIntent(
                newSchedule.id,newSchedule.beginTime, newSchedule.endTime);
        if (intent!=null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                setCreateText(null);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_edit_agenda;
    }
}
