/*
 * Shows a collapsible month calendar above a project list fragment, marks days that have local
 * mark dates and passes selected days to the list. Header views are looked up in onContentChanged,
 * which setContentView triggers, so they exist before onCreate uses them. Data loads at once when
 * no login dialog is shown, or through the runnable handed to it. loadData fetches the mark-date
 * keys on an IO thread and repaints indicators on the main thread; a download-complete broadcast
 * runs it again. Calendar relayouts update the navigation buttons, header and indicators, and
 * touching or dragging the list collapses the calendar.
 */
package com.obdedex.com.myevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.ui.BaseProjectActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatusBarCompat;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.widget.DayView;
import com.wefika.calendar.widget.WeekView;

import rx.Observable;
import rx.Subscriber;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

@Deprecated
public class EventCalendarActivity extends BaseProjectActivity implements
        View.OnClickListener, MyProjectFragment.ScrollAndPickListener,
        CollapseCalendarView.OnDateSelect, CollapseCalendarView.OnReLayoutListener {

    private HttpService.RequestHandle mRequest;
    private CollapseCalendarView mCalendarView;
    private MyProjectFragment mProjectFragment;
    private com.wefika.calendar.manager.CalendarManager mCalendarManager;
    private TextView mTitleView;
    private View mPrevButton;
    private View mNextButton;
    private String[] mWeekNames;
    /**
     * Accumulates date strings from every load. Entries are only added here, never removed, so the
     * indicators reflect all keys seen so far.
     */
    private Set<String> mIndicatorDates = new HashSet<>();
    private View mSelectionButton;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; each matching broadcast
     * reloads both the indicators and the list.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.apply(this);
        setContentView(R.layout.activity_event_calendar);

        mCalendarView = ((CollapseCalendarView) findViewById(R.id.calendarView));

        mWeekNames = getResources().getStringArray(R.array.week_names);
        // The deprecated Date constructor adds 1900 to the year and counts months from zero, so
        // new Date(100, 1, 1) is the first day of the second month of year 2000. That is the lower
        // bound, the upper bound is one year past today, and the view starts at today in month
        // state.
        mCalendarManager = new com.wefika.calendar.manager.CalendarManager(LocalDate.now(), com.wefika.calendar.manager.CalendarManager.State.MONTH,
                LocalDate.fromDateFields(new Date(100, 1, 1)), LocalDate.now().plusYears(1), new com.wefika.calendar.manager.DefaultFormatter() {
            @Override
            public String getDayName(@NonNull LocalDate date) {
                // Joda numbers weekdays 1 for Monday through 7 for Sunday, so week_names must
                // start with Monday and hold at least seven entries.
                return mWeekNames[date.getDayOfWeek() - 1];
            }
        });

        mCalendarView.init(mCalendarManager);
        // mTitleView is already set here because setContentView called onContentChanged.
        mTitleView.setText(mCalendarManager.getHeaderText());
        mCalendarView.setListener(this);
        mCalendarView.setOnReLayoutListener(this);
        mProjectFragment = (MyProjectFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);

        // Returns null when no login is needed, otherwise the shown login dialog.
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
        // Either load now or wait for the runnable handed to the dialog, which also calls
        // loadData. Cancelling the dialog closes the screen.
        if (loginDialog == null) {
            loadData();
        } else {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        registerReceiver(mDownloadReceiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
    }

    @Override
    public void onPickTemplate() {

    }

    /**
     * Reloads both parts of the screen; the fragment check covers a layout without
     * contentFragment.
     */
    private void loadData() {
        loadIndicatorDates(null, null);
        if (mProjectFragment != null) {
            mProjectFragment.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on the fragment found in onCreate; its view is null until the fragment has
        // created it, in which case no listener is set.
        View v = mProjectFragment.getView();
        if (v != null) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event to the list, so a touch still scrolls or
                    // clicks while the calendar collapses on the first down event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mCalendarView.collapse();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the listener added in onResume, so one is attached only while the screen is
        // resumed.
        View v = mProjectFragment.getView();
        if (v != null) {
            v.setOnTouchListener(null);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs during setContentView, so these views and their click listeners are ready before
        // onCreate continues.
        mTitleView = ((TextView) findViewById(R.id.title));
        mPrevButton = findViewById(R.id.prev);
        mNextButton = findViewById(R.id.next);
        mSelectionButton = findViewById(R.id.selection_title);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mSelectionButton.setOnClickListener(this);
    }

    private void loadIndicatorDates(final String start, final String end) {
        Observable.create(new Observable.OnSubscribe<Set<String>>() {
            @Override
            public void call(Subscriber<? super Set<String>> subscriber) {
                // Runs on an IO scheduler. The result is delivered on the main thread before
                // mIndicatorDates and the day views are touched, so the set is only changed on the
                // main thread.
                Set<String> dates = ApiManager.getLocalService().getMarkDateKeys();
                subscriber.onNext(dates);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Set<String>>() {
            @Override
            public void call(Set<String> dates) {
                mIndicatorDates.addAll(dates);
                refreshIndicators();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        try {
            // unregisterReceiver throws if the receiver is not registered; any exception is
            // swallowed so super.onDestroy always runs.
            unregisterReceiver(mDownloadReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, EventCalendarActivity.class));
    }

    @Override
    public void onDateSelected(LocalDate date) {
        // Joda months are 1-based, so the fragment receives 3 for the third month.
        mProjectFragment.selectDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    @Override
    public void onReLayout() {
        // Keeps the navigation buttons' enabled state and the header in step with the manager's
        // range after each relayout.
        com.wefika.calendar.manager.CalendarManager manager = mCalendarView.getManager();
        if (manager == null) {
            return;
        }
        mPrevButton.setEnabled(manager.hasPrev());
        mNextButton.setEnabled(manager.hasNext());
        mTitleView.setText(manager.getHeaderText());

        LocalDate timelineDate = manager.getActiveMonth();
        if (timelineDate == null) {
            return;
        }

        // Spans one month either side of the active month. Month 6 of year Y gives "Y-5" and
        // "Y-7", and an active January gives "(Y-1)-12" and "Y-2", with no zero padding.
        LocalDate startDate = timelineDate.minusMonths(1);
        LocalDate endDate = timelineDate.plusMonths(1);

        // Indicators are repainted first from the dates already held, so newly laid out days are
        // marked before the reload finishes.
        refreshIndicators();
        loadIndicatorDates(startDate.getYear() + "-" + startDate.getMonthOfYear(), endDate.getYear() + "-" + endDate.getMonthOfYear());

        mCalendarView.setVisibility(View.VISIBLE);
    }

    private void refreshIndicators() {
        if (mCalendarView == null) {
            return;
        }
        // Each child of the weeks view is cast to WeekView and each of its children to DayView;
        // any other child type fails the cast.
        final LinearLayout weeksView = mCalendarView.getWeeksView();
        for (int i = 0; i < weeksView.getChildCount(); i++) {
            final WeekView v = (WeekView) weeksView.getChildAt(i);
            for (int j = 0; j < v.getChildCount(); j++) {
                final DayView dv = (DayView) v.getChildAt(j);
                // A cell is marked only if its date, formatted with DensityUtil.dateFormat,
                // matches a string from getMarkDateKeys(). Both must use the same format.
                String date = DensityUtil.dateFormat.format(dv.getDate().toDate());
                if (mIndicatorDates.contains(date)) {
                    dv.setIndicator(true);
                } else {
                    dv.setIndicator(false);
                }
            }
        }
    }


    @Override
    public void onDayViewUpdated(DayView dayView) {

    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by identity with the views found in onContentChanged.
        if (v == mPrevButton) {
            mCalendarView.prev();
        } else if (v == mNextButton) {
            mCalendarView.next();
        } else if (v == mSelectionButton) {
            // The selection title moves the calendar back to today.
            mCalendarView.toDate(LocalDate.now());
        }
    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onScrollDragging() {
        if (mCalendarView != null) {
            mCalendarView.collapse();
        }
    }

    @Override
    public void onScrollIdle() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK reloads the list, whatever the request code; the
        // indicators are not reloaded here.
        if (resultCode == RESULT_OK && mProjectFragment != null) {
            mProjectFragment.refresh();
        }
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return null;
    }
}
