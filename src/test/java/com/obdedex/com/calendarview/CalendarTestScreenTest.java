/*
 * Opens the calendar test screen and checks its year/month title. The title must start on the
 * current month, move one month ahead on next, and come back on previous.
 */
package com.obdedex.com.calendarview;

import android.os.Looper;
import android.widget.TextView;

import com.obdedex.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The calendar test screen pages through months. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTestScreenTest {

    @Test
    public void nextAndPreviousChangeTheMonthShown() {
        CalendarTestActivity screen = Robolectric.buildActivity(CalendarTestActivity.class).setup().get();
        TextView title = screen.findViewById(R.id.year_month_view);
        String thisMonth = title.getText().toString();
        Calendar next = Calendar.getInstance();
        // Calendar.add rolls the year over, so in December the expected next title is the
        // following year with month 1.
        next.add(Calendar.MONTH, 1);
        // Calendar.MONTH counts from 0, so 1 is added; a MONTH value of 2 is shown as 3 after the
        // slash.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1), thisMonth);
        screen.findViewById(R.id.next_btn).performClick();
        // Runs main-looper tasks that fall due within two seconds, so the title update caused by
        // the click has happened before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(next.get(Calendar.YEAR) + "/" + (next.get(Calendar.MONTH) + 1), title.getText().toString());
        screen.findViewById(R.id.prev_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(thisMonth, title.getText().toString());
    }
}
