package com.obdedex.com.myevents;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.myevents.setting.FeatureManagerActivity;
import com.obdedex.com.myevents.setting.RemindSettingActivity;
import com.obdedex.com.myevents.setting.ScheduleSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings hub, feature tabs hidden and kept, reminders and plan settings reached. */
@RunWith(RobolectricTestRunner.class)
public class BookSettingsTest {

    private static View rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.text_name)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean hidden(String tabId) {
        for (BookTabs.BookTab t : BookTabs.getHiddenTabs()) {
            if (tabId.equals(t.tabId)) return true;
        }
        return false;
    }

    @Test
    public void calendarTabIsHiddenAndPlannerStays() {
        BookSettingActivity hub = Robolectric.buildActivity(BookSettingActivity.class).setup().get();
        hub.onFeatureManagerSetClick(null);
        FeatureManagerActivity features = EventsSession.open(hub, FeatureManagerActivity.class);
        ListView visible = features.findViewById(R.id.listView_visible);
        String planner = features.getString(R.string.book_tab_planner);
        rowOf(visible, planner).findViewById(R.id.user_icon).performClick();
        assertEquals(features.getString(R.string.text_can_not_remove), ShadowToast.getTextOfLatestToast());
        rowOf(visible, features.getString(R.string.book_tab_calendar)).findViewById(R.id.user_icon).performClick();
        assertEquals(View.VISIBLE, features.findViewById(R.id.linearLayout_invisible).getVisibility());
        features.onSaveClick(null);
        assertTrue(features.isFinishing());
        assertTrue(hidden(BookTabs.CALENDAR_TAB));
        assertFalse(hidden(BookTabs.PLANNER_TAB));
    }

    /** The settings hub, then the plan settings, then their reminders. */
    private static RemindSettingActivity openReminders() {
        BookSettingActivity hub = Robolectric.buildActivity(BookSettingActivity.class).setup().get();
        hub.findViewById(R.id.schedule_view).performClick();
        ScheduleSettingActivity plan = EventsSession.open(hub, ScheduleSettingActivity.class);
        plan.findViewById(R.id.remind_setting).performClick();
        return EventsSession.open(plan, RemindSettingActivity.class);
    }

    @Test
    public void remindersAndPlanSettingsAreReachedFromTheHub() {
        RemindSettingActivity remind = openReminders();
        TextView timed = remind.findViewById(R.id.text_default_remind);
        assertFalse(timed.getText().toString().isEmpty());
    }

    @Test
    public void anAllDayReminderAtMidnightOpensAgainAsPicked() {
        RemindSettingActivity remind = openReminders();
        TextView allDay = remind.findViewById(R.id.text_default_all_day_remind);
        ((View) allDay.getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AbstractWheel) dialog.findViewById(R.id.centerList)).setCurrentItem(0);
        ((AbstractWheel) dialog.findViewById(R.id.rightList)).setCurrentItem(0);
        dialog.findViewById(R.id.btnRight).performClick();
        String picked = allDay.getText().toString();
        ((View) allDay.getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertEquals(picked, allDay.getText().toString());
    }
}
