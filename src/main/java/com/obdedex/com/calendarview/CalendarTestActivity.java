/*
 * Demo screen that hosts a CalendarView with previous and next buttons and a label for the
 * displayed year and month. The label is filled from getCurrentMonth() right after inflation and
 * refreshed whenever the calendar reports a month change. That second path keeps the label in step
 * with button presses and with any other month change the view reports.
 */
package com.obdedex.com.calendarview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;

public class CalendarTestActivity extends AppCompatActivity implements View.OnClickListener{

    private CalendarView calendarView;

    private TextView yearMonthView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_test);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        findViewById(R.id.prev_btn).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        this.yearMonthView = (TextView) findViewById(R.id.year_month_view);
        yearMonthView.setText(calendarView.getCurrentMonth().getMonthTitle());

        calendarView.setOnMonthChangeListener(new MonthViewLayout.OnMonthChangeListener() {
            @Override
            public void onMonthChanged(int year, int month) {
                // The callback arguments go unused because CalendarView updates its currentMonth
                // before forwarding, so getCurrentMonth() already holds the new year and month
                // here.
                yearMonthView.setText(calendarView.getCurrentMonth().getMonthTitle());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.prev_btn) {
            calendarView.previousMonth();
        } else if (v.getId() == R.id.next_btn) {
            calendarView.nextMonth();
        }
    }
}
