/*
 * Tests the book settings hub and the screens reached from it, without a server. The features
 * screen refuses to remove the planner tab, hides the calendar tab and keeps that choice on save.
 * The reminder settings are reached through the plan settings, and an all-day reminder picked at
 * the wheels' first items opens again at that choice. A plan category dragged onto the last row is
 * shown there. The helpers find a list row by title, read BookTabs' hidden tabs, open the
 * reminders through the hub and lay views out at a fixed size so list children exist.
 */
package com.obdedex.com.myevents;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.myevents.setting.FeatureManagerActivity;
import com.obdedex.com.myevents.setting.RemindSettingActivity;
import com.obdedex.com.myevents.setting.ScheduleCateSettingActivity;
import com.obdedex.com.myevents.setting.ScheduleSettingActivity;
import com.obdedex.com.schedule.SchCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub, feature tabs hidden and kept, reminders and plan settings reached, plan categories reordered. */
@RunWith(RobolectricTestRunner.class)
public class BookSettingsTest {

    /**
     * Each row is built from the adapter with no view to reuse, so rows beyond the screen are
     * found too; no matching title fails the test.
     */
    private static View rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.text_name)).getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Checks the hidden tabs as BookTabs reports them.
     */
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
        // The planner can't be moved, so its tap only brings up the refusal toast.
        rowOf(visible, planner).findViewById(R.id.user_icon).performClick();
        assertEquals(features.getString(R.string.text_can_not_remove), ShadowToast.getTextOfLatestToast());
        rowOf(visible, features.getString(R.string.book_tab_calendar)).findViewById(R.id.user_icon).performClick();
        // The hidden section becomes visible once a tab is moved into it.
        assertEquals(View.VISIBLE, features.findViewById(R.id.linearLayout_invisible).getVisibility());
        // The hidden tabs are checked only after onSaveClick, which also finishes the screen.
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
        // Both wheels of the picker dialog are set to their first item before its right button
        // confirms the pick.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AbstractWheel) dialog.findViewById(R.id.centerList)).setCurrentItem(0);
        ((AbstractWheel) dialog.findViewById(R.id.rightList)).setCurrentItem(0);
        dialog.findViewById(R.id.btnRight).performClick();
        // The text after the first pick must equal the text after reopening and confirming
        // unchanged, so the dialog has to open at the stored choice.
        String picked = allDay.getText().toString();
        ((View) allDay.getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertEquals(picked, allDay.getText().toString());
    }

    @Test
    public void aDraggedCategoryIsShownAtItsNewPlace() {
        String[] names = {"Home", "Work", "Study"};
        // Ids and priorities run 1 to 3 in the order Home, Work, Study, which is the order the
        // list shows before the drag.
        for (int i = 0; i < names.length; i++) {
            SchCategory category = new SchCategory();
            category.setId(i + 1);
            category.setName(names[i]);
            category.setPriority(i + 1);
            ApiManager.getDatabase().save(category);
        }
        ScheduleCateSettingActivity screen = Robolectric.buildActivity(ScheduleCateSettingActivity.class).setup().get();
        DragSortListView list = screen.findViewById(R.id.listView);
        // Idling the main looper lets the screen's posted loading finish before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.cate_name)).getText().toString());

        View first = list.getChildAt(0);
        View last = list.getChildAt(2);
        // The long click on row 0 starts the drag, and an up event one pixel inside the top-left
        // corner of row 2 drops it there.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last.getLeft() + 1, last.getTop() + 1, 0));
        layOut(list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.cate_name)).getText()).append(' ');
        }
        // Home, dropped on the last row, moves to the end and the other two each move up one
        // place.
        assertEquals("Work Study Home ", shown.toString());
    }

    /**
     * Exact measure specs fix the view at 1080x1920 whatever its layout params ask for.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
