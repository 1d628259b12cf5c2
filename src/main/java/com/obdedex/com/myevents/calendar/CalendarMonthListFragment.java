/*
 * Shows a timeline list of one month's events, paged by year and month fields that the next and
 * previous buttons roll across year ends. loadEventsInMonth is the single loading path: unless
 * forced, it skips a month that is unchanged and already listed; otherwise it cancels the previous
 * load and runs EventManager.getEventsInMonth on the IO scheduler. Event-bus refresh messages,
 * received from attach to detach, are merged through a Handler into refresh, which force-reloads
 * the stored month. A year of 0 means no month has been chosen, and loads are skipped.
 */
package com.obdedex.com.myevents.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.adapter.EventListAdapter;
import com.obdedex.com.myevents.adapter.TimelineAdapter;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.view.TimelineDateLayout;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.util.LogHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarMonthListFragment extends BaseFragment implements CalendarNavigator {

	private static final String TAG = "CalendarMonthListFragment";
	LayoutInflater layoutInflater;
	ListView listView;
	TimelineDateLayout dateLayout;
	EventListAdapter adapter;
	Calendar calendar;
	/**
	 * Stays 0 until the first month change, which makes loadEventsInMonth ignore refreshes.
	 */
	private int year;
	/**
	 * Zero-based month (0–11), as in Calendar.
	 */
	private int month;
	private Subscription subscription ;

	/**
	 * Types to load; null falls back to BookTabs.getTabTypes() when each load runs.
	 */
	private EventItem.EventType[] eventSources;
	private View loadingView;
	private Handler handler;
	/**
	 * Passed through to getEventsInMonth; changing it does not reload by itself.
	 */
	private int filterMode;

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return inflater.inflate(R.layout.fragment_calendar_month_list, container, false);
	}


	@Override
	protected void initView() {
		loadingView=findView(R.id.loading_progress);
		adapter=new TimelineAdapter(getContext());
		layoutInflater=LayoutInflater.from(getContext());
		dateLayout = (TimelineDateLayout) findView(R.id.date_layout);
		listView = (ListView) findView(R.id.listView);
		listView.setAdapter(adapter);
		listView.setEmptyView(findView(R.id.comment_empty_view));

		dateLayout.setListView(listView);
		calendar=Calendar.getInstance();
		handler=new Handler();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);;
	}

	/**
	 * Stays registered for the whole attached lifetime, so messages arrive even while paused.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		EventManager.getInstance().register(this);
	}

	@Override
	public void onDetach() {
		EventManager.getInstance().unregister(this);
		super.onDetach();
	}

	/**
	 * Without a context it only stores year and month, so a later refresh loads them.
	 */
	@Override
	public void onMonthChange(int year, int month) {
		LogHelper.Logger.debug(TAG,"onMonthChange:year="+year+",mon="+month);
		if(getContext()==null){
			this.year=year;
			this.month=month;
			LogHelper.Logger.error(TAG,"onMonthChange:getContent==null:");
			return;
		}
		loadEventsInMonth(year, month,false, null);
	}

	/**
	 * Rolls over the year: month 11 of year Y becomes month 0 of Y+1. Always returns true.
	 */
	@Override
	public boolean onNextClick() {
		int month=this.month+1;int year=this.year;
		if(month >11){
			month=0;
			year++;
		}
		onMonthChange(year,month);
		return true;
	}

	/**
	 * Month 0 of year Y becomes month 11 of Y-1.
	 */
	@Override
	public boolean onPreviousClick() {
		int month=this.month-1;int year=this.year;
		if(month < 0){
			month=11;
			year--;
		}
		onMonthChange(year,month);
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage eventMessage) {
		if(eventMessage.action==EventMessage.ACTION_REFRESH
				||eventMessage.action==EventMessage.ACTION_REFRESH_ALL
				){
			if(adapter != null){
				// Drops the last list item whose kind and content data match the message, so it
				// leaves the screen before the reload finishes.
				if(eventMessage.action == EventMessage.ACTION_REFRESH_ALL){
					List<EventItem> items = adapter.getItems();
					int found = -1;
					for(int i=0;i<items.size();i++){
						EventItem item = items.get(i);
						if(item.kind == eventMessage.type && item.content != null && item.content.data != null && item.content.data.equals(eventMessage.data)){
							found = i;
						}
					}
					if(found >= 0){
						items.remove(found);
					}
					adapter.notifyDataSetChanged();
				}
			}
			if(handler == null){
				handler = new Handler();
			}
			// Removing the pending runnable first folds a burst of messages into one refresh.
			// OBDEDEX messages wait 800 ms; others run on the next loop pass.
			handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, eventMessage.type == EventItem.EventType.OBDEDEX? 800: 0);
		}

	}
	/**
	 * A single shared instance, so removeCallbacks can find and drop the pending post.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	/**
	 * Forces a reload of the stored month; does nothing without a context.
	 */
	@Override
	public void refresh() {
		super.refresh();
		if(getContext()==null){
			return;
		}

		loadEventsInMonth(year, month,true, null);
	}

	/**
	 * The runnable runs after the load completes or fails, or at once when the shortcut skips the
	 * load.
	 */
	public void loadEventsInMonth(final int year,final int month,boolean forceRefresh, final Runnable runnable){
		LogHelper.Logger.debug(TAG,"loadEventsInMonth");
		if(getContext()==null){
			LogHelper.Logger.debug(TAG,"loadEventsInMonth: context is null");
			return;
		}
		if(year==0){
			LogHelper.Logger.debug(TAG,"loadEventsInMonth:year ==0");
			return;
		}
		// The shortcut needs a non-empty adapter, so an empty month is queried again each time.
		if(!forceRefresh && this.year == year && this.month == month && this.adapter.getCount() > 0){
			if(runnable != null){
				runnable.run();
			}
			return;
		}
		// Fields are updated before the load, so paging steps from the requested month even while
		// it is still loading.
		this.year=year;
		this.month = month;
		if(subscription != null){
			subscription.unsubscribe();
		}
		subscription = Observable.create(new Observable.OnSubscribe() {
			public void call(Object o) {
				subscribeEvents((Subscriber)o);
			}
			public void subscribeEvents(Subscriber<? super List<EventItem>> subscriber){
				// The first, null emission tells onNext to show the loading view before the query
				// runs.
				subscriber.onNext(null);
				EventItem.EventType[] eventSources = CalendarMonthListFragment.this.eventSources;
				if(eventSources == null){
					eventSources = BookTabs.getTabTypes();
				}
				List<EventItem> eventsInMonth = EventManager.getInstance().getEventsInMonth(year, month,eventSources, subscriber,filterMode);
				subscriber.onNext(eventsInMonth);
				subscriber.onCompleted();

			}
		}).delay(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<EventItem>>() {
                    // Runs after the list is delivered, since subscribeEvents calls onCompleted last. It
                    // redraws the date column, clears the handle and runs the caller's callback.
                    public void onCompleted() {
                        dateLayout.requestUpdate();
                        subscription = null;
                        if(runnable != null){
                            runnable.run();
                        }
                        hideLoading();
                    }

                    // Still runs the callback on failure, so goToToday's scroll runs against the
                    // current items.
                    public void onError(Throwable e) {
                        hideLoading();
                        subscription = null;
                        if (runnable != null) {
                            runnable.run();
                        }
                        LogHelper.Logger.error(TAG, "refresh", e);
                    }

                    // null means loading has started; a list replaces the adapter's items.
                    public void onNext(List<EventItem> eventItems) {
                        if (eventItems == null) {
                            showLoading();
                            return;
                        }
                        adapter.setItems(eventItems);
                        hideLoading();
                    }
                });

	}

	/**
	 * Fades out over 100 ms, then sets GONE so the view no longer takes space.
	 */
	public void hideLoading() {
		loadingView.animate().alpha(0).withEndAction(new Runnable() {
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }).setDuration(100).start();
	}

	/**
	 * Starts fully transparent and fades in over 200 ms after a 100 ms delay.
	 */
	public void showLoading() {
		loadingView.setAlpha(0);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.animate().setStartDelay(100).alpha(1).setDuration(200).start();
	}

	/**
	 * Loads today's month without forcing, then scrolls to today once items are in place.
	 */
	@Override
	public void goToToday() {
		Calendar today = Calendar.getInstance();
		final int year = today.get(Calendar.YEAR);
		final int month = today.get(Calendar.MONTH);
		final int day = today.get(Calendar.DAY_OF_MONTH);
		loadEventsInMonth(year,month,false, new Runnable() {
            public void run() {
                scrollToDate(year, month, day);
            }
        });
	}

	/**
	 * Scrolls to the first item on that day, with a zero-based month; when no item matches,
	 * nothing moves.
	 */
	private void scrollToDate(int year,int month,int day){
		List<EventItem> items = new ArrayList<>(adapter.getItems());
		int found = -1;
		for(int i=0;i<items.size();i++){
			EventItem item = items.get(i);
			if(item.year == year && item.month == month && item.day == day){
				found = i;
				break;
			}
		}
		if(found >= 0){
			listView.smoothScrollToPositionFromTop(found,0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogHelper.Logger.debug(TAG,"onDestroyView:"+this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.Logger.debug(TAG,"onDestroy:"+this);
	}

	/**
	 * Reloads at once with the new sources.
	 */
	public void setEventSources(EventItem.EventType[] eventSources) {
		this.eventSources = eventSources;
		refresh();
	}

	@Override
	protected boolean shouldKeepView() {
		return true;
	}

	public void setFilterMode(int mode) {
		this.filterMode = mode;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser) {
			ScheduleController.getInstance().scheduleGenNextTodos();
		}else{
			refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ScheduleController.getInstance().scheduleGenNextTodos();
	}
}
