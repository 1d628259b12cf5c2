/*
 * Shows one month of agenda entries, with a header title and previous, next and today buttons. The
 * activity tracks year and month itself, but it moves them only when the embedded
 * CalendarMonthListFragment reports that it actually moved, which keeps the header and the list in
 * step. The month and year survive recreation through the saved state. While the activity is in
 * the foreground it listens on EventManager, and view requests for a calendar event open that
 * event in the calendar app.
 */
package com.obdedex.com.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.myevents.builder.EventItem.EventType;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.calendar.CalendarMonthListFragment;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.util.Logger;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示某一个月的日程列表
 *
 */
public class AgendaListActivity extends BaseActivity2 implements View.OnClickListener {

	private TextView titleView;
	/**
	 * Month names from the resource array, indexed by Calendar month values 0 to 11.
	 */
	private String[] monthNames;
	private View prevButton, nextButton, todayButton;

	private CalendarMonthListFragment calendarFragment;
	private static final String KEY_MONTH = "month";
	private static final String KEY_YEAR = "year";
	/**
	 * Current year and month in Calendar numbering, where January is 0.
	 */
	private int year;
	private int month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_list);

		monthNames = getResources().getStringArray(R.array.array_months);

		// A restored state wins over today's date, so rotating the screen keeps the month that was
		// being viewed.
		if (savedInstanceState != null) {
			month = savedInstanceState.getInt(KEY_MONTH);
			year = savedInstanceState.getInt(KEY_YEAR);
		} else {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
		}
		// Works because setContentView has already run onContentChanged, so titleView and
		// calendarFragment are set by this point.
		showMonth(year, month);
	}

	@Override
	public void onContentChanged() {
		// Called from inside setContentView, so the views and the fragment are looked up before
		// onCreate goes on to showMonth.
		super.onContentChanged();

		prevButton = findViewById(R.id.prev);
		nextButton = findViewById(R.id.next);
		titleView = (TextView) findViewById(R.id.title);
		todayButton = findViewById(R.id.today);
		calendarFragment = (CalendarMonthListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_month_list);
		calendarFragment.setFilterMode(1);
		// Limits the list to agenda entries only.
		calendarFragment.setEventSources(new EventType[] { EventType.AGENDA });

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		todayButton.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(KEY_MONTH, month);
		outState.putInt(KEY_YEAR, year);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void resetToCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		updateHeader(year, month);
	}

	@Override
	public void onClick(View view) {
		if (view == todayButton) {
			resetToCurrentMonth();
			calendarFragment.goToToday();
		} else if (prevButton == view) {
			// The header changes only when the fragment accepts the move. The month wraps across
			// years: from January (0) going back gives -1, so year drops by one and month becomes
			// December (11).
			if (calendarFragment.onPreviousClick()) {
				month--;
				if (month < 0) {
					year--;
					month = Calendar.DECEMBER;
				}
				updateHeader(year, month);
			}
		} else if (nextButton == view) {
			if (calendarFragment.onNextClick()) {
				month++;
				// From December (11) going forward gives 12, so year rises by one and month
				// becomes January (0).
				if (month > Calendar.DECEMBER) {
					year++;
					month = Calendar.JANUARY;
				}
				updateHeader(year, month);
			}
		}
	}

	public void showMonth(int year, int month) {
		updateHeader(year, month);
		// Skipped when the fragment could not be found, but the header is still updated.
		if (calendarFragment != null)
			calendarFragment.onMonthChange(year, month);
	}

	private void updateHeader(int year, int month) {
		this.year = year;
		this.month = month;
		// The month index must stay within 0 to 11, because it indexes monthNames directly.
		titleView.setText(String.format(Locale.ENGLISH,
				getResources().getString(R.string.text_month_year),
				monthNames[month], String.valueOf(year)));
	}

	public void onBackButtonClicked(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered only between onResume and onPause, so events are handled only while this
		// screen is in the foreground.
		EventManager.getInstance().register(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		EventManager.getInstance().unregister(this);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage info) {
		// Only action 10 is handled here, and the message is recycled after handling, so it must
		// not be used later.
		if (info.action == 10) {
			handleActionView(info);
			info.recycle();
		}
	}

	private void handleActionView(EventMessage info) {
		Logger.log("BaseActivity", "onActionView:info=" + info);
		if (info.data instanceof AgendaHelper.EventInstance) {
			AgendaHelper.EventInstance event = (AgendaHelper.EventInstance) info.data;
			// Any failure to build or start the calendar intent is ignored, and the screen stays
			// as it is.
			try {
				Intent intent = AgendaHelper.getInstance().showEventIntent(
						event.id, event.beginTime, event.endTime);
				startActivity(intent);
			} catch (Throwable t) {
			}
		}
	}

	@Override
	protected boolean isLockEnabled() {
		return true;
	}

}
