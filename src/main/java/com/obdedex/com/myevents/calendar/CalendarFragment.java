/*
 * Hosts a calendar page with a header (title, previous, next, today, add) above two child list
 * fragments, a day list and a month list, and shows one of them at a time according to the toggle
 * button. The fragment keeps the displayed year and zero-based month. Previous and next ask the
 * active page first and change the month only when it agrees, while the day list reports its date
 * changes back through onDateChange. Both paths end in showMonth, which stores the values and
 * rewrites the title. The add button opens a reused EventAddDialogFragment wired to the activity's
 * EventCallback.
 */
package com.obdedex.com.myevents.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.EventCallback;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Locale;

public class CalendarFragment extends BaseFragment implements View.OnClickListener, CalendarDayListFragment.OnDateChangeListener {

    /**
     * Displayed year and month; month uses Calendar's zero-based numbering, where January is 0,
     * and indexes monthNames directly.
     */
    private int year, month;
    private String[] monthNames;
    private TextView titleView;
    private ToggleButton dateListToggle;
    private CalendarMonthListFragment monthListFragment;
    private CalendarDayListFragment dayListFragment;
    /**
     * The child list currently shown. It is null after onDestroyView, which turns previous, next
     * and today clicks into no-ops.
     */
    private CalendarNavigator activePage;
    private View prevButton, nextButton;
    private View todayButton;
    private View addButton;
    private EventAddDialogFragment addDialog;
    /**
     * The host activity when it implements EventCallback, otherwise null; cleared in onDetach.
     */
    private EventCallback callback;

    private static final String TAG = "CalendarFragment";

    /**
     * Retaining the instance keeps fields such as addDialog across activity recreation, and
     * onAttach then rebinds callback to the new activity.
     */
    public CalendarFragment() {
        setRetainInstance(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
        Logger.debug(TAG, "onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    /**
     * Uses the context as callback only if it implements EventCallback, and repoints an already
     * created dialog at it so the dialog calls the current activity rather than the earlier one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EventCallback) {
            callback = (EventCallback)context;
        }
        if (addDialog != null) {
            addDialog.setListener(callback);
        }
    }

    @Override
    protected void initView() {
        monthNames = getResources().getStringArray(R.array.array_months);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activePage = null;
        Logger.debug(TAG, "onDestroyView:mDayListFragment=" + dayListFragment);
        Logger.debug(TAG, "onDestroyView:mMonthListFragment=" + monthListFragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prevButton = findView(R.id.prev);
        nextButton = findView(R.id.next);
        titleView = (TextView)findView(R.id.title);
        dateListToggle = (ToggleButton)findView(R.id.btn_date_list_check);
        todayButton = findView(R.id.today);
        addButton = findView(R.id.btn_add);
        addButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        dateListToggle.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Both lists are attached at once: replace clears whatever sits in the container, then the
        // month list is added beside it, and hide and show later choose between them.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        dayListFragment = new CalendarDayListFragment();
        monthListFragment = new CalendarMonthListFragment();
        transaction.replace(R.id.fragment_content, dayListFragment);
        transaction.add(R.id.fragment_content, monthListFragment);
        transaction.commit();
        dayListFragment.setMonthListener(this);

        // Starts on the current month, then shows the list the toggle selects; updateListView also
        // passes that month to the list.
        setToCurrentMonth();
        updateListView();

        Logger.debug(TAG, "onViewCreated:mDayListFragment=" + dayListFragment);
        Logger.debug(TAG, "onViewCreated:mMonthListFragment=" + monthListFragment);
    }

    private void setToCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        showMonth(year, month);
    }

    private void updateListView() {
        if (dateListToggle.isChecked()) {
            showDayList();
        } else {
            showMonthList();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (monthListFragment != null) {
            monthListFragment.refresh();
        }
        if (dayListFragment != null) {
            dayListFragment.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == todayButton) {
            if (activePage != null) {
                // The header is reset to the current month before the page moves itself to today.
                setToCurrentMonth();
                activePage.goToToday();
            }
        } else if (v == dateListToggle) {
            updateListView();
        } else if (prevButton == v) {
            if (activePage != null) {
                // The page returns true when the step should change the displayed month; stepping
                // back from January (0) decrements the year and lands on December (11), so January
                // of year Y becomes December of Y - 1.
                if (activePage.onPreviousClick()) {
                    --month;
                    if (month < 0) {
                        --year;
                        month = Calendar.DECEMBER;
                    }
                    reloadMonth();
                }
            }
        } else if (nextButton == v) {
            if (activePage != null) {
                // Mirror of the previous step: December (11) plus one is 12, which wraps to
                // January (0) of the next year.
                if (activePage.onNextClick()) {
                    ++month;
                    if (month > Calendar.DECEMBER) {
                        ++year;
                        month = Calendar.JANUARY;
                    }
                    reloadMonth();
                }
            }
        } else if (addButton == v) {
            // Created once and reused. onAttach points its listener at the current activity.
            if (addDialog == null) {
                addDialog = new EventAddDialogFragment();
                addDialog.setSource("create_from_calendar");
                addDialog.setListener(callback);
            }
            // A dialog that is still visible is dismissed first, so the same fragment is not shown
            // twice.
            if (addDialog.isVisible()) {
                addDialog.dismiss();
            }
            // Any throwable from show is caught and reported through MobclickAgent rather than
            // propagated.
            try {
                addDialog.show(getFragmentManager(), "EventAddDialogFragment");
            } catch (Throwable throwable) {
                AppState.getInstance();
                MobclickAgent.reportError(AppState.getAppContext(), throwable);
            }
        }
    }

    private void showDayList() {
        Logger.info(TAG, "showDayList");
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(monthListFragment);
        transaction.show(dayListFragment);
        // commit only schedules the transaction, so the views are also switched directly to show
        // the change at once; getView is null while a child has not yet created its view.
        transaction.commit();
        if (monthListFragment.getView() != null) {
            monthListFragment.getView().setVisibility(View.GONE);
        }
        if (dayListFragment.getView() != null) {
            dayListFragment.getView().setVisibility(View.VISIBLE);
        }
        // The shown list becomes the target of header clicks and is told the current year and
        // month.
        activePage = dayListFragment;
        activePage.onMonthChange(year, month);
    }

    private void showMonthList() {
        Logger.info(TAG, "showMonthList");
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(dayListFragment);
        transaction.show(monthListFragment);
        transaction.commit();
        if (monthListFragment.getView() != null) {
            monthListFragment.getView().setVisibility(View.VISIBLE);
        }
        if (dayListFragment.getView() != null) {
            dayListFragment.getView().setVisibility(View.GONE);
        }
        activePage = monthListFragment;
        activePage.onMonthChange(year, month);
    }

    /**
     * Called by the day list when its date changes; the day is dropped because the title shows
     * only month and year.
     */
    @Override
    public void onDateChange(int year, int month, int day) {
        showMonth(year, month);
    }

    private void reloadMonth() {
        showMonth(year, month);
    }

    /**
     * The fields are updated before the attach check, so the values are kept even when the title
     * cannot be set. The title is written only while the fragment is added and has a context,
     * formatting the month name and year into text_month_year.
     */
    private void showMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Context context = getContext();
        if (context == null || !isAdded()) {
            return;
        }
        titleView.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.text_month_year),
                monthNames[month], String.valueOf(year)));
    }



    /**
     * Page tracking starts here and ends in onDestroy, so it spans the fragment's whole life and
     * not each visible period.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("EVENT_ACTIVE_CALENDAR");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CALENDAR");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtil.startEvent("EVENT_ACTIVE_CALENDAR");

    }
}
