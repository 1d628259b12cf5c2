/*
 * Shows a collapsible month calendar with the chosen day's events listed below it. Day picks,
 * month changes, navigation and refreshes all lead to reloadList, which loads that day's events on
 * a new thread and hands them to the list adapter on the main thread. Each DayView also gets
 * colored dots loaded through one lazily created single-thread executor, with at most one pending
 * load per view in dotSubscriptions. initView must run before refresh, which does nothing while
 * the calendar is unset. Event-bus messages arrive only between onResume and onPause and redraw
 * either the dots or everything.
 */
package com.obdedex.com.myevents.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.myevents.adapter.EventListAdapter;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.util.LogHelper;
import com.umeng.analytics.MobclickAgent;
import com.wefika.calendar.CollapseCalendarView;
import com.wefika.calendar.manager.CalendarManager;
import com.wefika.calendar.manager.DefaultFormatter;
import com.wefika.calendar.widget.DayView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.LocalDate;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.functions.Action1;

public class CalendarDayListFragment extends BaseFragment implements CalendarNavigator, CollapseCalendarView.OnDateSelect, CollapseCalendarView.OnReLayoutListener {

	private static final String TAG = "CalendarDayListFragment";
	private ListView listView;
	private CollapseCalendarView calendarView;
	private EventListAdapter adapter;
	private String[] weekNames;
	private CalendarManager calendarManager;
	private Subscription reloadSubscription;
	private OnDateChangeListener monthListener;
	/**
	 * Set on the first re-layout so the full pass over every day view runs only once; later dot
	 * loads arrive per view through onDayViewUpdated or event messages.
	 */
	private boolean weeksDrawn;
	/**
	 * Day whose events the list shows; reloadList compares against it to skip repeated loads of
	 * the same day.
	 */
	private LocalDate selectedDate;
	/**
	 * Pending dot loads keyed by DayView.hashCode(); a new load for the same view cancels the old
	 * one, and the entry is removed once the dots are drawn.
	 */
	private SparseArray<Subscription> dotSubscriptions = new SparseArray<>();


	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.fragment_calendar_day_list,container,false);
	}

	/**
	 * Binds the list to an EventListAdapter with its empty view, then builds a month-state
	 * CalendarManager for the range from a fixed 1970 date to 100 years after today, and registers
	 * this fragment for re-layout and date callbacks.
	 */
	@Override
	protected void initView() {
		listView = (ListView) findView(R.id.listView);
		adapter = new EventListAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setEmptyView(findView(R.id.emtpy_view));

		calendarView = (CollapseCalendarView) findView(R.id.collapse_calendar_view);
		calendarView.setOnReLayoutListener(this);
		weekNames = getResources().getStringArray(R.array.week_names);

		// Header labels come from R.array.week_names indexed by date.getDayOfWeek()-1. The array must cover
		// every value getDayOfWeek() can return.
		calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH,
				LocalDate.fromDateFields(new Date(70,1,1)),LocalDate.now().plusYears(100), new DefaultFormatter() {
			public String getDayName(@NonNull LocalDate date) {
				return weekNames[date.getDayOfWeek()-1];
			}
		});
		calendarView.init(calendarManager);
		calendarManager.init(LocalDate.now());
		calendarView.setListener(this);
		// Seeds selectedDate so the first refresh loads this day; refresh passes reload=true, so
		// the equal-date shortcut in reloadList does not skip it.
		selectedDate = calendarManager.getSelectedDay();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * initView runs before refresh, so refresh's null guard passes and the first day list loads at
	 * once.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		refresh();
	}


	/**
	 * The listener receives every date reloadList switches to, with a zero-based month.
	 */
	public void setMonthListener(OnDateChangeListener monthListener) {
		this.monthListener = monthListener;
	}


	/**
	 * Refreshes EventManager's three types, redraws the calendar layout and force-reloads
	 * selectedDate, bypassing the same-day shortcut.
	 */
	@Override
	public void refresh() {
		super.refresh();
		if(calendarView == null || calendarManager == null) {
			LogHelper.Logger.debug(TAG, "refresh: not init");
			return;
		}
		EventManager.getInstance().refreshTypes(new EventItem.EventType[]{EventItem.EventType.TODO, EventItem.EventType.AGENDA, EventItem.EventType.OBDEDEX});
		calendarView.populateLayout();
		reloadList(selectedDate, true);
	}

	@Override
	protected void afterViewCreated() {
		super.afterViewCreated();
	}

	@Override
	public void onDateSelected(LocalDate date) {
		LogHelper.Logger.debug(getClass().getSimpleName(), "onDateSelected:data=" + date.toString());
		// 保存选中日期（年-月-日）
		ProjectCreator.pendingTitle = date.getYear() + "-" + date.getMonthOfYear() + "-" + date.getDayOfMonth();

		// Not forced, so tapping the day already shown does not reload it.
		reloadList(date, false);
	}

	/**
	 * Skips when the date is unchanged unless reload is set. Otherwise it records the date and
	 * cancels any in-flight load, so an older, slower result cannot replace the newer day's list.
	 * Joda months run 1–12 but EventManager and the listener take 0–11, so March (3) is passed as
	 * 2.
	 */
	private void reloadList(final LocalDate date, boolean reload) {
		if(date.equals(selectedDate) && !reload) {
			return;
		}
		LogHelper.Logger.debug(TAG, "reloadList:date=" + date);
		selectedDate = date;
		if (reloadSubscription != null) {
			reloadSubscription.unsubscribe();
		}

		if(monthListener != null){
			monthListener.onDateChange(date.getYear(), date.getMonthOfYear()-1,date.getDayOfMonth());
		}

		reloadSubscription = Observable.create(new Observable.OnSubscribe() {
			public void call(Object o) {
				loadEvents((Subscriber)o);
			}
			public void loadEvents(Subscriber<? super List<EventItem>> subscriber) {
				// Tab types are read on the worker thread at load time, so tab changes made before
				// a reload take effect.
				EventItem.EventType[] tabs = BookTabs.getTabTypes();
				List<EventItem> items = EventManager.getInstance().getEventsInDay(date.getYear(), date.getMonthOfYear()-1, date.getDayOfMonth(), tabs,false);
				subscriber.onNext(items);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				showEvents((List<EventItem>) o);
			}
			public void showEvents(List<EventItem> items) {
				CalendarDayListFragment.this.showEvents(items);
			}
		});
	}

	@Override
	public void onStop() {
		cancelLoads();
		super.onStop();
	}

	/**
	 * Unsubscribes the day load and every pending dot load; dotSubscriptions entries are left in
	 * the map.
	 */
	public void cancelLoads() {
		if(reloadSubscription != null) {
			reloadSubscription.unsubscribe();
		}
		for(int i=0;i<dotSubscriptions.size();i++) {
			Subscription s = dotSubscriptions.valueAt(i);
			if(s != null) {
				s.unsubscribe();
			}
		}
	}

	/**
	 * Only the first re-layout after creation triggers the full dot pass, because weeksDrawn is
	 * never reset.
	 */
	@Override
	public void onReLayout() {
		LocalDate matchMonth = calendarManager.getActiveMonth();
		LogHelper.Logger.debug(TAG, "onReLayout:" + matchMonth);
		if(!weeksDrawn) {
			// 打点
			weeksDrawn = true;
			updateDayDots();
		}
		if(selectedDate == null) {
			return;
		}
		if(matchMonth.getYear() == selectedDate.getYear() && matchMonth.getMonthOfYear() == selectedDate.getMonthOfYear()) {
		}
	}

	/**
	 * Loads one day view's dot colors off the main thread, skipped while the fragment is not
	 * visible to the user. An earlier pending load for the same view is cancelled first, so a view
	 * now showing another date is not painted with the old date's colors. The shared single-thread
	 * executor runs the dot queries one at a time, in request order.
	 */
	@Override
	public void onDayViewUpdated(final DayView dayView) {
		final LocalDate date = dayView.getDate();
		if(!getUserVisibleHint()) {
			// 不可见的Fragment 不触发数据加载
			return;
		}
		Subscription subscription = dotSubscriptions.get(dayView.hashCode());
		if(subscription != null) {
			subscription.unsubscribe();
		}
		try {
			if(executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}
			subscription = Observable.just(date).map(new Func1<LocalDate, int[]>() {
				public int[] getDotColors(LocalDate date) {
					return EventManager.getInstance().getDayColors(date.getYear(), date.getMonthOfYear()-1, date.getDayOfMonth());
				}
				@Override
				public int[] call(LocalDate date) {
					return getDotColors(date);
				}
			}).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<int[]>() {
				public void showDots(int[] colors) {
					// Index 3 of getCompoundDrawables is the bottom drawable; a DotsDrawable is
					// installed there once, sized to the view width, while left, top and right are
					// kept.
					Drawable[] drawables = dayView.getCompoundDrawables();
					Drawable d = drawables[3];
					if(!(d instanceof DotsDrawable)) {
						DotsDrawable dotDrawable = new DotsDrawable(getContext());
						d = dotDrawable;
						dotDrawable.setWidth(dayView.getWidth());
						dayView.setCompoundDrawablesWithIntrinsicBounds(drawables[0],drawables[1],drawables[2],d);
					}

					((DotsDrawable)d).setDotColors(colors);

					// Re-measures the view for the updated bottom drawable, then drops the
					// finished handle.
					dayView.requestLayout();
					dotSubscriptions.remove(dayView.hashCode());
				}
				@Override
				public void call(int[] colors) {
					showDots(colors);
				}
			});
		} catch (Throwable e) {
			AppState.getInstance();
			MobclickAgent.reportError(AppState.getAppContext(), e);
		}
		// When this runs on the main thread, the callback's remove is delivered later on that
		// thread, so it follows this put.
		dotSubscriptions.put(dayView.hashCode(), subscription);
	}


	/**
	 * Treats every child of every week row as a DayView and sends each through onDayViewUpdated,
	 * so the visibility check and the cancellation still apply.
	 */
	private void updateDayDots() {
		LinearLayout weekView = calendarView.getWeeksView();
		for(int i=0;i<weekView.getChildCount();i++) {
			ViewGroup v = (ViewGroup) weekView.getChildAt(i);
			for(int j=0;j<v.getChildCount();j++) {
				DayView dayView = (DayView) v.getChildAt(j);
				onDayViewUpdated(dayView);
			}
		}
	}

	private void showEvents(List<EventItem> items) {
		adapter.clear();
		adapter.addItems(items);
	}

    /**
     * Month is zero-based, as in Calendar. For the current month shown in month state, the
     * calendar jumps to today. Otherwise the manager is briefly inited at the 1st of that month to
     * read the first day of its units, then restored to the previous selection, and the calendar
     * moves to that day. Without a calendar view the date is only stored as selectedDate.
     */
    @Override
	public void onMonthChange(int year, int month) {
		LogHelper.Logger.debug(TAG, "onMonthChange:year=" + year + ", month=" + month);
		Calendar now = Calendar.getInstance();
		boolean isCurMonth = year == now.get(Calendar.YEAR) && month == now.get(Calendar.MONTH);
		if(!isCurMonth) {
			now.set(year, month, 1);
		}
		LocalDate date = LocalDate.fromCalendarFields(now);
		if(calendarManager != null) {
			if(!isCurMonth || calendarManager.getState() != CalendarManager.State.MONTH) {
				LocalDate current = calendarManager.getSelectedDay();
				calendarManager.init(date);
				LocalDate first = calendarManager.getUnits().getFrom();
				date = new LocalDate(first);
				calendarManager.init(current);
			} else {
				date = LocalDate.fromCalendarFields(now);
			}
		}
		if(calendarView != null) {
			calendarView.toDate(date);
		} else {
			selectedDate = date;
		}
	}

	/**
	 * Always returns false after paging the calendar.
	 */
	@Override
	public boolean onNextClick() {
		calendarView.next();
		return false;
	}

	@Override
	public boolean onPreviousClick() {
		LocalDate currentDate = calendarManager.getActiveMonth();
		calendarView.prev();

		return false;
	}

	@Override
	public void goToToday() {
		calendarView.toDate(LocalDate.now());
	}

	/**
	 * A message whose action equals EventManager.uniqueId only redraws the dots; refresh actions
	 * also reload the layout and the day list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage eventMessage) {
		if(eventMessage.action == EventManager.uniqueId) {
			updateDayDots();
		} else if(eventMessage.action == EventMessage.ACTION_REFRESH_ALL ||
				eventMessage.action == EventMessage.ACTION_REFRESH) {
			LogHelper.Logger.debug(TAG, "onEvent: refresh");
			refresh();
		}
	}

	/**
	 * Registers before super.onResume and refreshes only when EventManager reports events for a
	 * null type filter.
	 */
	@Override
	public void onResume() {
		EventManager.getInstance().register(this);
		super.onResume();
		if(EventManager.getInstance().hasEvents((EventItem.EventType[])null)) {
			refresh();
		}
	}

	/**
	 * Nulling the executor lets the next dot load create a fresh one after this shutdown.
	 */
	@Override
	public void onDestroyView() {
		// 执行器只在首次加载日期打点时创建
		if(executor != null) {
			executor.shutdown();
			executor = null;
		}
		super.onDestroyView();
		LogHelper.Logger.debug(TAG,"onDestroyView:" + this);
		cancelLoads();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.Logger.debug(TAG, "onDestroy:" + this);
	}

	@Override
	public void onPause() {
		EventManager.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected boolean shouldKeepView() {
		return true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser) {
			ScheduleController.getInstance().scheduleGenNextTodos();
		}
	}


	/**
	 * month is zero-based; date is the day of the month.
	 */
	public interface OnDateChangeListener{
		public void onDateChange(int year, int month,int date);
	}

	/**
	 * Created on the first dot load and shared by all later dot loads until onDestroyView.
	 */
	private ExecutorService executor;
}
