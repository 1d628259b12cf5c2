/*
 * Shows a month calendar whose days carry an indicator when the server reports an event on that
 * date, above a MyProjectFragment list that follows the selected day. After the login check
 * passes, initData fetches the event dates on an IO thread, merges them into mEventDates and
 * repaints the indicators on the main thread, then refreshes the list. Each calendar relayout
 * updates the header and the prev/next buttons, repaints and refetches. A download-complete
 * broadcast reruns initData, and a touch on the list collapses the calendar. Picking a template
 * opens a dialog whose mark time defaults to the selected day.
 */
package com.obdedex.com.mine;

import android.app.Activity;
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
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.ui.PickTemplateDialog;
import com.obdedex.com.ui.TemplateListAbsActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;
import com.wefika.calendar.manager.DefaultFormatter;
import com.wefika.calendar.widget.DayView;
import com.wefika.calendar.widget.WeekView;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 活动日历
 */
public class EventCalendarActivity extends TemplateListAbsActivity implements CollapseCalendarView.OnDateSelect, CollapseCalendarView.OnReLayoutListener, View.OnClickListener, MyProjectFragment.MyCallback {

    private CollapseCalendarView mCalendarView;
    private TextView mTitleView;
    private CalendarManager mCalendarManager;
    private View mPrevView;
    private View mNextView;
    private View mBtnToday;
    /**
     * Day-name strings indexed by Joda day of week minus one, so the array needs seven entries in
     * Monday-first order.
     */
    private String[] mWeeks;
    private MyProjectFragment mFragment;
    /**
     * Date strings formatted with ValueUtil.sSimpleDateFormat; the shown code only adds to this
     * set, so a date marked once stays marked.
     */
    private Set<String> mEventDates = new HashSet<>();
    private HttpClient.Task mTask;
    private PickTemplateDialog mTemplateDialog;

    /**
     * Any download-complete broadcast reloads the event dates and the project list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_event_calendar);
        mWeeks = getResources().getStringArray(R.array.week_names);
        mCalendarView = (CollapseCalendarView) findViewById(R.id.calendarView);
        // The calendar starts on today in month mode. Its range runs from new Date(100, 1, 1),
        // which under the deprecated constructor's 1900-based year and zero-based month is 1
        // February 2000, to one year after today.
        mCalendarManager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH,
                LocalDate.fromDateFields(new Date(100, 1, 1)), LocalDate.now().plusYears(1),
                new DefaultFormatter() {
                    @Override
                    public String getDayName(@NonNull LocalDate date) {
                        // Joda's getDayOfWeek runs from 1 (Monday) to 7 (Sunday), so for example
                        // Sunday reads mWeeks[6].
                        return mWeeks[date.getDayOfWeek() - 1];
                    }
                });
        mCalendarView.init(mCalendarManager);
        // mTitleView is already set here because setContentView triggers onContentChanged, which
        // looks up the header views.
        mTitleView.setText(mCalendarManager.getHeaderText());
        mCalendarView.setListener(this);
        mCalendarView.setOnReLayoutListener(this);
        mFragment = (MyProjectFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        // When checkLogin returns no dialog, the data loads at once. Otherwise the runnable loads
        // it after login, and cancelling the dialog closes the activity because the screen has
        // nothing to show without a login.
        LoginDialog dialog = LoginDialog.checkLogin(this, new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
        if (dialog == null) {
            initData();
        } else {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EventCalendarActivity.this.finish();
                }
            });
        }
        // Must stay paired with the unregister in onDestroy.
        registerReceiver(mReceiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
    }

    /**
     * Shared by first load, login success and the broadcast.
     */
    private void initData() {
        loadEventDates(null, null);
        if (mFragment != null) {
            mFragment.refresh();
        }
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener returns false, so the list still receives the touch after a press has
        // collapsed the calendar. onPause removes it again.
        View view = mFragment.getView();
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
        View view = mFragment.getView();
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    /**
     * Runs inside setContentView, before onCreate continues, so these views exist by the time
     * onCreate and onReLayout use them.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mTitleView = (TextView) findViewById(R.id.title);
        mPrevView = findViewById(R.id.prev);
        mNextView = findViewById(R.id.next);
        mBtnToday = findViewById(R.id.selection_title);
        mPrevView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        mBtnToday.setOnClickListener(this);
    }

    /**
     * The fetch runs on Schedulers.io and the result is handled on the main thread, since
     * setupIndicator touches views. The returned dates are merged into mEventDates rather than
     * replacing it.
     */
    private void loadEventDates(final String start, final String end) {
        Observable.create(new Observable.OnSubscribe<Set<String>>() {
            @Override
            public void call(Subscriber<? super Set<String>> subscriber) {
                subscriber.onNext(Api.getProjectService().getEventDates());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Set<String>>() {
                    @Override
                    public void call(Set<String> strings) {
                        mEventDates.addAll(strings);
                        setupIndicator();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the dates already known keep their indicators.
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request so no callback reaches a destroyed activity.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // An exception from unregistering is swallowed so that super.onDestroy still runs.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, EventCalendarActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDateSelected(LocalDate date) {
        // Joda months are 1-based, so the month passes to setEndData unchanged, for example June
        // as 6.
        mFragment.setEndData(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    /**
     * Called whenever the calendar lays out again, for example after prev, next or jumping to
     * today.
     */
    @Override
    public void onReLayout() {
        CalendarManager calendarManager = mCalendarView.getManager();
        if (calendarManager != null) {
            mPrevView.setEnabled(calendarManager.hasPrev());
            mNextView.setEnabled(calendarManager.hasNext());
            mTitleView.setText(calendarManager.getHeaderText());

            LocalDate targetDate = calendarManager.getActiveMonth();
            if (targetDate != null) {
                // The window spans one month each side of the active month. For June of year Y it
                // is "Y-5" to "Y-7"; for January it begins in December of the previous year. The
                // month is not zero-padded.
                LocalDate startDate = targetDate.minusMonths(1);
                LocalDate endDate = targetDate.plusMonths(1);
                // Repaints with the dates already known before the fetch returns, so newly shown
                // days get their marks at once.
                setupIndicator();
                loadEventDates(startDate.getYear() + "-" + startDate.getMonthOfYear(), endDate.getYear() + "-" + endDate.getMonthOfYear());
                mCalendarView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Walks every DayView in every WeekView and sets or clears its indicator according to whether
     * its formatted date is in mEventDates. Days from other months that are on screen are checked
     * too.
     */
    private void setupIndicator() {
        if (mCalendarView != null) {
            LinearLayout weeksView = mCalendarView.getWeeksView();
            for (int i = 0; i < weeksView.getChildCount(); i++) {
                WeekView weekView = (WeekView) weeksView.getChildAt(i);
                for (int j = 0; j < weekView.getChildCount(); j++) {
                    DayView dayView = (DayView) weekView.getChildAt(j);
                    Date date = dayView.getDate().toDate();
                    String d = ValueUtil.sSimpleDateFormat.format(date);
                    if (mEventDates.contains(d)) {
                        dayView.setIndicator(true);
                    } else {
                        dayView.setIndicator(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPrevView) {
            mCalendarView.prev();
        } else if (v == mNextView) {
            mCalendarView.next();
        } else if (v == mBtnToday) {
            mCalendarView.toDate(LocalDate.now());
        }
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onScrollStart() {
        if (mCalendarView != null) {
            mCalendarView.collapse();
        }
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onShowPickTemplate() {
        // The dialog and its click handler are created once and then reused.
        if (mTemplateDialog == null) {
            mTemplateDialog = new PickTemplateDialog(this);
            mTemplateDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProjectModel template = mTemplateDialog.getItem(which);
                    // A fresh model for each click, carrying the mark time chosen in the dialog.
                    final ProjectModel info = new ProjectModel();
                    info.setMarkTime(mTemplateDialog.getMarkTime());
                    if (template != null) {
                        // A template with no event id stands for the blank template and is used
                        // directly; any other template is loaded first. A null item does nothing.
                        if (template.getEventId() == null) {
                            // 空白模板
                            String from = "create_from_calendar_blank";
                            info.setTemplate(null);
                            useTemplate(info, from);
                            StatUtil.onEvent(null, "EVENT_CLICK_CREATE_BLANK");
                        } else {
                            StatUtil.onEvent(null, "EVENT_CLICK_CREATE_TEMPLATE");
                            loadTemplate(template, new CompleteAction<ProjectModel>() {
                                @Override
                                public HttpClient.Task onComplete(ProjectModel result) {
                                    // If loading returns nothing, no project is created and the
                                    // callback returns no task.
                                    if (result != null) {
                                        String from = "create_from_calendar_template";
                                        info.setTemplate(result);
                                        return useTemplate(info, from);
                                    }
                                    return null;
                                }
                            });
                        }
                    }
                }
            });
        }
        final LocalDate date = mCalendarManager.getSelectedDay();

        // 在日历中默认使用选中日期作为标记时间
        mTemplateDialog.setMarkTime(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        mTemplateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from a started activity means the projects may have changed, so the
        // list reloads.
        if (resultCode == Activity.RESULT_OK) {
            if (mFragment != null) {
                mFragment.refresh();
            }
        }
    }
}
