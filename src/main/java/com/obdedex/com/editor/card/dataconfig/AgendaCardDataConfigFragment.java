/*
 * Lets the user pick calendar event instances for an agenda card, loading them off the main thread
 * and keeping the chosen instance ids across reloads and saved state. newInstance reads the card's
 * stored JSON into a sorted id array, and onViewCreated binds the list, starts a load and
 * registers for agenda messages, which start another load. When a load ends, events whose instance
 * id is in the sorted array are selected before the list data is set. Each selection change
 * updates the OK button and rebuilds the sorted ids, and getCardData turns the adapter's selection
 * into card data.
 */
package com.obdedex.com.editor.card.dataconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.myevents.mgr.AgendaEventBuilder;
import com.obdedex.com.myevents.mgr.DayEvent;
import com.obdedex.com.myevents.mgr.EventManager;
import com.obdedex.com.myevents.mgr.MsgInfo;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleUtil;
import com.obdedex.com.schedule.gcalendar.AgendaHelper;
import com.obdedex.com.schedule.gcalendar.AgendaHelper.GEvent;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择日程
 */

public class AgendaCardDataConfigFragment extends CardDataConfigFragment implements BaseListAdapter.OnSelectionChangeListener<GEvent> {
    protected static final String TAG = "AgendaCardDataConfigFragment";
    private AgendaSelectAdapter mAdapter;
    private ListView mListView;
    /**
     * The load in progress; it is cleared when the load completes or fails, and loadData
     * unsubscribes it first so only the newest result reaches the adapter.
     */
    private Subscription mSubscription;
    /**
     * Instance ids of the chosen events, sorted ascending so onNext can use Arrays.binarySearch;
     * while null, a finished load selects nothing itself.
     */
    private String[] mSelectedIds;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_card_edit_agenda;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With container as root and no attach flag, inflate adds the list layout to container and
        // returns container rather than the list layout's root.
        return inflater.inflate(R.layout.view_agenda_card_list, container);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onViewCreated, so getCardData's null check fails only before
        // onCreate has run.
        mAdapter = new AgendaSelectAdapter(getContext());
        mAdapter.setOnSelectionChangeListener(this);

        setTitle(getString(R.string.text_insert_event));

        // Ids saved in onSaveInstanceState replace any that newInstance set from the card.
        if (savedInstanceState != null) {
            mSelectedIds = savedInstanceState.getStringArray("selected");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("selected", mSelectedIds);
    }

    @Override
    protected String getCardData() {

        // Before onCreate there is no adapter, so the caller gets null instead of card data.
        if (mAdapter != null) {
            List<GEvent> selection = mAdapter.getSelection();
            return AgendaCard.buildAgendaCardData(getContext(), selection);
        } else {
            return null;
        }
    }

    public static CardDataConfigFragment newInstance(ElementData card) {
        AgendaCardDataConfigFragment dialog = new AgendaCardDataConfigFragment();
        DataAttrs dataAttrs = card.getAttrs();
        // The "cardData" attribute is preferred, with "data" as the fallback.
        String data = dataAttrs.getStr("cardData", dataAttrs.getStr("data"));
        if (data != null) {
            try {
                JSONArray array = new JSONArray(data);
                String[] ids = new String[array.length()];
                // The array is assigned before the loop, so it stays on the fragment even if
                // parsing throws partway through.
                dialog.mSelectedIds = ids;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    // An entry with no "id" yields an empty string; a non-object entry makes
                    // optJSONObject return null, and the resulting exception is only logged by the
                    // catch below.
                    ids[i] = jsonObject.optString("id", "");
                }
                // Sorted because onNext looks ids up with Arrays.binarySearch.
                Arrays.sort(ids);
            } catch (Throwable th) {
                Lg.w("TodoCardEditFragment", "newInstance: set selected ids", th);
            }
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);

        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        mListView.setEmptyView(emptyView);

        // When the calendar cannot be opened, the empty view gets a different text, and below the
        // create button text is set to null.
        if (!AgendaHelper.checkCalendarCanOpen(getContext())) {
            emptyView.setText(R.string.text_card_empty_agenda2);
        }

        showSelectionCount();

        loadData();

        // Paired with the unregister in onDestroyView, so agenda messages trigger reloads only
        // while the view exists.
        EventManager.getInstance().register(this);

        boolean canOpen = AgendaHelper.checkCalendarCanOpen(getContext());
        if (!canOpen) {
            setCreateButtonText(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregister(this);
    }

    @Subscribe
    public void onEvent(MsgInfo info) {
        // Only agenda messages reload; other types are ignored.
        if (info.type == DayEvent.Type.AGENDA) {
            loadData();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showSelectionCount() {
        int selectionCount = mAdapter.getSelectionCount();

        setOkButtonText(getString(R.string.text_agenda_insert_count, selectionCount));
        // With no event chosen the OK button is disabled.
        setOkButtonEnabled(selectionCount > 0);
    }

    private void loadData() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = Observable.create(new Observable.OnSubscribe<List<GEvent>>() {
            @Override
            public void call(Subscriber<? super List<GEvent>> subscriber) {
                // Sets time2 to today's local midnight and range to midnight three months earlier;
                // at 14:30 on 15 May, time2 is 15 May 00:00 and range is 15 Feb 00:00.
                Time time = new Time();
                time.setToNow();
                time.minute = 0;
                time.second = 0;
                time.hour = 0;
                long time2 = time.toMillis(false);
                time.month -= 3;
                long range = time.toMillis(false);
                long[] calIds = AgendaEventBuilder.getCalendarIds(getContext());

                List<GEvent> list = new ArrayList<>();

                // The first query is given one millisecond after today's midnight; its results
                // come first in the list.
                List<GEvent> temp = AgendaHelper.getInstance().queryRecentInstances(getContext(), calIds, time2 + 1);
                if (temp != null) {
                    list.addAll(temp);
                }
                // Instances from range to time2 are sorted newest first, and any the first query
                // already returned are skipped, so an instance found by both queries appears once.
                GEvent[] array = AgendaHelper.getInstance().queryEventInstance(getContext(), 0, calIds, range, time2, -1);
                if (array != null) {
                    Arrays.sort(array, COMPARATOR);

                    for (int i = 0; i < array.length; i++) {
                        GEvent event = array[i];
                        if (temp == null || !temp.contains(event)) {
                            list.add(event);
                        }
                    }
                }
                // The whole list is emitted once, then the stream completes.
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<GEvent>>() {
                    @Override
                    public void onCompleted() {
                        mSubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSubscription = null;
                        ToastUtil.toast(null, "Error!");
                        Lg.e(TAG, "loadData$onError", e);
                    }

                    @Override
                    public void onNext(List<GEvent> gEvents) {
                        // The selection is applied before setData, so getView, which reads
                        // isSelected, sees it when the new rows are drawn.
                        if (mSelectedIds != null) {
                            Set<GEvent> selected = new LinkedHashSet<>();
                            for (GEvent event : gEvents) {
                                int index = Arrays.binarySearch(mSelectedIds, event.getInstanceId());
                                // binarySearch returns a negative value when the id is absent, so
                                // any index from 0 up means the id was found.
                                if (index > -1) {
                                    selected.add(event);
                                }
                            }
                            mAdapter.select(selected);
                        }

                        mAdapter.setData(gEvents);
                    }
                });
    }

    @Override
    public void onSelectionChange(GEvent data, boolean selected) {
        // The id array is rebuilt from the adapter's full selection each time, so it always
        // matches the current selection, whichever row changed.
        showSelectionCount();
        List<GEvent> selection = mAdapter.getSelection();
        String[] ids = new String[selection.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selection.get(i).getInstanceId();
        }
        // Kept sorted for the binarySearch in onNext().
        Arrays.sort(ids);
        mSelectedIds = ids;
    }

    @Override
    protected void onCreateClick() {
        super.onCreateClick();

        // A one-hour slot (1000 * 60 * 60 = 3,600,000 ms) starting at the schedule controller's
        // current time is used to build the calendar intent.
        GEvent event = new GEvent();
        event.beginTime = ScheduleController.getInstance().getIntTime().toMillis(false);
        event.endTime = event.beginTime + 1000 * 60 * 60;
        event.id = 0;

        StatUtil.onEventBegin(" EVENT_ACTIVE_CREATCALENDAR");
        Intent i = AgendaHelper.getInstance().showEventIntent(0, event.beginTime, event.endTime);
        // A null intent does nothing; if starting the activity throws, the error is printed and
        // the create button text is set to null.
        if (i != null) {
            try {
                startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
                setCreateButtonText(null);
            }
        }
    }

    /**
     * Negating ValueUtil.compare reverses its order of begin times, so the array is sorted newest
     * first; the same reference or a null on either side counts as equal.
     */
    private static final Comparator<GEvent> COMPARATOR = new Comparator<GEvent>() {
        @Override
        public int compare(GEvent lhs, GEvent rhs) {
            if (lhs == rhs || lhs == null || rhs == null) {
                return 0;
            }
            return -ValueUtil.compare(lhs.beginTime, rhs.beginTime);
        }
    };

    /**
     * Kept in the row's tag; data holds the event last bound to the row so onClick can find it.
     */
    static class ItemViewHolder {
        public TextView titleView;
        public TextView dateView;
        public CompoundButton itemCheck;
        public GEvent data;
    }

    /**
     * Shows each event as a row with a title, a date line and a check mark, and toggles the
     * event's selection when the row is tapped.
     */
    static class AgendaSelectAdapter extends BaseListAdapter<GEvent> implements View.OnClickListener {

        public AgendaSelectAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.view_agenda_select_item, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.subTitle);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.itemCheck = (CompoundButton) convertView.findViewById(R.id.btn_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            GEvent event = getItem(position);
            boolean selected = isSelected(event);

            // The background depends on position: with 3 rows, row 0 gets the top shape, row 2 the
            // bottom and row 1 the middle, while a single row gets the all-round shape; each is
            // light when selected and gray otherwise.
            if (getCount() > 1) {
                if (position == 0) {
                    convertView.setBackgroundResource(selected ? R.drawable.bg_radius_top_light : R.drawable.bg_radius_top_gray);
                } else if (position == getCount() - 1) {
                    convertView.setBackgroundResource(selected ? R.drawable.bg_radius_btm_light : R.drawable.bg_radius_btm_gray);
                } else {
                    convertView.setBackgroundResource(selected ?R.drawable.bg_radius_mid_light : R.drawable.bg_radius_mid_gray);
                }
            } else {
                convertView.setBackgroundResource(selected ?R.drawable.bg_radius_all_light : R.drawable.bg_radius_all_gray);
            }

            // Rows are recycled, so the holder's event is reset on every bind to keep clicks
            // pointed at the shown event.
            viewHolder.data = event;
            viewHolder.titleView.setText(event.title);

            viewHolder.dateView.setText(ScheduleUtil.getAgendaDateTime(event.beginTime,
                    event.endTime, event.allDay, getContext()));

            convertView.setSelected(selected);
            viewHolder.itemCheck.setChecked(selected);
            Lg.d(TAG, "selected:" + convertView.isSelected());
            // The listener is set on the whole row; onClick finds the event through the row's tag.
            convertView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Views whose tag is not an ItemViewHolder are ignored.
            if (v.getTag() instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
                GEvent event = viewHolder.data;
                // Each tap flips the event between selected and not selected.
                if (isSelected(event)) {
                    deselect(event);
                } else {
                    select(event);
                }
            }
        }
    }

}
