/*
 * Robolectric tests that drive the plan (schedule) screen from Home's Mine tab against a local
 * server whose "cards" table receives each pushed to-do. Helpers open the to-do editor, fill it,
 * pick a repeat and lay out the plan list so its rows can be read and tapped. Results are checked
 * in three places: the local database through ApiManager, the server's rows, and intents or
 * fragments the screen starts. Device calendar events come from two ContentProvider subclasses
 * registered under CalendarContract's authority, and several tests pin SystemClock and the default
 * time zone first. Each test signs in afresh and releases the shared state afterwards.
 */
package com.obdedex.com.schedule;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.myevents.setting.ScheduleSettingActivity;
import com.obdedex.com.schedule.ui.AgendaListActivity;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.schedule.ui.TodoInfoFragment;
import com.obdedex.com.schedule.ui.TodoListActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each from Home's Mine tab: the plan screen, new to-dos (pushed to the cloud; a repeat
 * needs a time), a tapped to-do deleted, a device event, the to-do list and a month of events.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000801");
    }

    @After
    public void tearDown() throws Exception {
        ScheduleViews.closeAll();
        // Called while the server is still running, before it is stopped and ApiManager's static
        // state is released.
        StandIn.settleSync();
        server.stop();
        ApiManager.release();
    }

    /** Opens the to-do editor from the plan screen's "+" and types the name; returns the editor. */
    private static View newTodo(ScheduleActivity activity, String name) throws Exception {
        activity.findViewById(R.id.btn_add).performClick();
        // The editor is added as a fragment tagged with its class name, and it may appear only
        // after the click is processed, so the test waits for the tag.
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.class.getName()) != null);
        View editor = activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.class.getName()).getView();
        // The first EditText in the editor is taken as the name field.
        ScheduleViews.all(editor, EditText.class).get(0).setText(name);
        return editor;
    }

    private static void addTodo(ScheduleActivity activity, String name) throws Exception {
        // The save button is found by its shown text.
        ScheduleViews.withText(newTodo(activity, name), "保存").performClick();
    }

    /** The plan list laid out, and its rows. */
    private static ListView rows(ScheduleActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        // Measuring and laying out makes the ListView create its row views, without which the text
        // search and row taps find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Makes a calendar app take new events, as on a phone that has one. */
    private static void calendarApp() {
        // A resolvable activity for inserting calendar events, plus granted calendar read and
        // write permissions, let the screen offer and query the device calendar.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.android.calendar";
        app.activityInfo.name = "com.android.calendar.EditEventActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI), app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @Test
    public void newTodosAreStoredShownAndPushedToTheCloud() throws Exception {
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        addTodo(activity, "Buy milk");
        // Waiting for the first card before adding the second keeps the server's card order equal
        // to the save order, so get(0) is "Buy milk".
        StandIn.waitFor(() -> server.table("cards").size() == 1);
        addTodo(activity, "Call mum");
        StandIn.waitFor(() -> server.table("cards").size() == 2);
        JsonObject card = server.table("cards").get(0);
        assertEquals(Todo.SYNC_TYPE, card.get("type").getAsInt());
        assertTrue(card.get("content").getAsString().contains("Buy milk"));
        assertTrue(server.table("cards").get(1).get("content").getAsString().contains("Call mum"));
        // The local to-do stores the id the server gave its card as its sync id, which links the
        // two.
        StandIn.waitFor(() -> ApiManager.getDatabase().queryById(todoId("Buy milk"), Todo.class).getSyncId() == card.get("id").getAsLong());
        StandIn.waitFor(() -> ScheduleViews.texts(rows(activity)).contains("Call mum"));
        assertTrue(ScheduleViews.texts(rows(activity)).contains("Buy milk"));
    }

    /** Opens the editor from "+", names the to-do, sets a time or not, picks "daily" and saves. */
    private static void addDailyTodo(ScheduleActivity activity, String name, boolean withTime) throws Exception {
        ScheduleViews.withText(dailyTodo(activity, name, withTime), "保存").performClick();
    }

    /** Opens the editor from "+", names the to-do, sets a time or not and picks "daily"; the editor, unsaved. */
    private static View dailyTodo(ScheduleActivity activity, String name, boolean withTime) throws Exception {
        View editor = newTodo(activity, name);
        if (withTime) {
            // The first CheckBox in the editor switches on a time for the to-do.
            ScheduleViews.all(editor, android.widget.CheckBox.class).get(0).performClick();
        }
        ((View) ScheduleViews.withText(editor, activity.getString(R.string.text_repeat_none)).getParent()).performClick();
        android.app.Dialog repeat = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.obdedex.com.common.widget.spinnerwheel.AbstractWheel) repeat.findViewById(R.id.list)).setCurrentItem(1);
        repeat.findViewById(R.id.btn_ok).performClick();
        // The main looper is drained so the editor shows the picked repeat before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ScheduleViews.withText(editor, activity.getString(R.string.text_repeat_day)) != null);
        return editor;
    }

    @Test
    public void aDailyRepeatIsKeptOnlyForATodoWithATime() throws Exception {
        // Robolectric's SystemClock does not follow the wall clock, so it is set to now for code
        // that reads the time from it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        addDailyTodo(activity, "Water plants", true);
        StandIn.waitFor(() -> server.table("cards").size() == 1);
        addDailyTodo(activity, "Someday", false);
        StandIn.waitFor(() -> server.table("cards").size() == 2);
        Todo timed = ApiManager.getDatabase().queryById(todoId("Water plants"), Todo.class);
        // The timed to-do keeps repeat type 1, the daily choice, and its end time lies no more
        // than a minute before now.
        assertEquals(1, timed.getRepeatType());
        assertTrue(timed.getEndTime() > System.currentTimeMillis() - 60000);
        // Without a time the daily pick is not kept, so the stored repeat type is 0.
        assertEquals(0, ApiManager.getDatabase().queryById(todoId("Someday"), Todo.class).getRepeatType());
    }

    @Test
    public void aConfirmedEndTimeKeepsItsDayInAZoneBehindUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Setting the JVM-wide default zone affects every later test, so the finally block
        // restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            // Noon is 12:10 today, local time in GMT-5, which is 17:10 UTC on the same date.
            Calendar noon = Calendar.getInstance();
            noon.set(Calendar.HOUR_OF_DAY, 12);
            noon.set(Calendar.MINUTE, 10);
            SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
            ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
            View editor = newTodo(activity, "Dentist");
            ScheduleViews.all(editor, android.widget.CheckBox.class).get(0).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The end time the editor chose when the time was switched on; its formatted text
            // locates the row that opens the picker.
            long picked = ((TodoEditFragment) activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.class.getName())).getTodo().getEndTime();
            ((View) ScheduleViews.withText(editor, ScheduleFormatter.getEndTimeText(picked, false)).getParent()).performClick();
            // Confirms the date-time dialog without changing anything, so saving must store
            // exactly the same instant.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
            ScheduleViews.withText(editor, "保存").performClick();
            StandIn.waitFor(() -> server.table("cards").size() == 1);
            assertEquals(picked, ApiManager.getDatabase().queryById(todoId("Dentist"), Todo.class).getEndTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anEarlierEndDayCanBePickedAfterTheRepeatEndWasOpened() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        View editor = dailyTodo(activity, "Water plants", true);
        ((View) ScheduleViews.withText(editor, activity.getString(R.string.text_endrepeat_nerver)).getParent()).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();

        Todo todo = ((TodoEditFragment) activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.class.getName())).getTodo();
        // Expected value: the current end time moved back one calendar day, keeping the hour. For
        // example, 5 March 14:00 becomes 4 March 14:00.
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(todo.getEndTime());
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        ((View) ScheduleViews.withText(editor, ScheduleFormatter.getEndTimeText(todo.getEndTime(), false)).getParent()).performClick();
        android.app.Dialog end = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.obdedex.com.common.widget.spinnerwheel.AbstractWheel days = end.findViewById(R.id.leftList);
        // Steps the day wheel back one item and confirms; the to-do object is read in place, so no
        // save is needed for the check.
        days.setCurrentItem(days.getCurrentItem() - 1);
        end.findViewById(R.id.btnRight).performClick();
        assertEquals(dayBefore.getTimeInMillis(), todo.getEndTime());
    }

    @Test
    public void signedInFromThePlanScreenATappedTodoOpens() throws Exception {
        ApiManager.getUserSession().logout();
        // Opening the plan screen signed out shows a sign-in dialog, through which the test signs
        // in as another user.
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        android.app.Dialog login = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.signIn(server, login, "13800000811");
        // Waiting until the dialog closes ensures the sign-in finished before a to-do is added.
        StandIn.waitFor(() -> !login.isShowing());
        addTodo(activity, "Call mum");
        StandIn.waitFor(() -> ScheduleViews.texts(rows(activity)).contains("Call mum"));
        ScheduleViews.tapRow(activity, "Call mum");
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName()) != null);
    }

    private static String todoId(String name) {
        // A linear scan of every stored to-do; the first with an equal name wins, and null is
        // returned when none matches.
        for (Todo t : ApiManager.getDatabase().query(Todo.class)) {
            if (name.equals(t.getName())) {
                return t.getId();
            }
        }
        return null;
    }

    @Test
    public void theStoredCategoriesFollowAllInTheFilterAndSettingsOpen() {
        // Work is saved first but gets the larger id and priority (2), so insertion order alone
        // would not give the asserted order.
        for (String name : new String[]{"Work", "Home"}) {
            SchCategory category = new SchCategory();
            category.setId(name.equals("Home") ? 1 : 2);
            category.setName(name);
            category.setPriority(name.equals("Home") ? 1 : 2);
            ApiManager.getDatabase().save(category);
        }
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        List<SchCategory> shown = ((SchCategoryView) activity.findViewById(R.id.category_view)).getData();
        // Two stored categories plus a leading entry, "全部", give three; Home (1) comes before Work
        // (2).
        assertEquals(3, shown.size());
        assertEquals("全部", shown.get(0).getName());
        assertEquals("Home", shown.get(1).getName());
        assertEquals("Work", shown.get(2).getName());
        activity.findViewById(R.id.setting).performClick();
        // The settings button starts the schedule settings activity.
        assertEquals(ScheduleSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTodoWithoutANameIsNotSaved() throws Exception {
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        addTodo(activity, "");
        // An empty name is refused with the save-failed toast; nothing is stored locally or pushed
        // as a card.
        StandIn.waitFor(() -> activity.getString(R.string.msg_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ApiManager.getDatabase().query(Todo.class).isEmpty());
        assertTrue(server.table("cards").isEmpty());
    }

    @Test
    public void aTappedTodoIsShownAndDeletedAndMoreListsTheOpenOnes() throws Exception {
        // To-dos are created through the controller, skipping the editor; each save must report
        // true.
        ScheduleController controller = ScheduleController.getInstance();
        for (String name : new String[]{"Call mum", "Pay rent", "Old plan"}) {
            Todo todo = controller.createDefaultTodo();
            todo.setName(name);
            assertTrue(controller.saveTodo(todo));
        }
        // Every to-do must have a sync id before the screen opens, so the delete below has a
        // server card to update.
        StandIn.waitFor(() -> ApiManager.getDatabase().query(Todo.class).stream().allMatch(t -> t.getSyncId() != 0));
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        StandIn.waitFor(() -> ScheduleViews.texts(rows(activity)).contains("Old plan"));
        ScheduleViews.tapRow(activity, "Old plan");
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName()) != null);
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag(TodoInfoFragment.class.getName());
        assertTrue(ScheduleViews.texts(info.getView()).contains("Old plan"));
        long syncId = ApiManager.getDatabase().queryById(todoId("Old plan"), Todo.class).getSyncId(); // a later pull drops the deleted row
        ScheduleViews.withText(info.getView(), "删除").performClick();
        // The delete is seen on the server as the card's status changing, not as the card being
        // removed.
        StandIn.waitFor(() -> server.find("cards", "id", syncId).get("status").getAsInt() == -2);

        // The "更多" row in the plan list opens the full to-do list.
        ScheduleViews.withText(rows(activity), "更多").performClick();
        TodoListActivity all = ScheduleViews.next(activity, TodoListActivity.class);
        ListView listView = all.findViewById(R.id.listView);
        // At least the two to-dos left open must be loaded before the texts are read.
        StandIn.waitFor(() -> listView.getAdapter().getCount() >= 2);
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 4000);
        String shown = ScheduleViews.texts(listView);
        assertTrue(shown, shown.contains("Call mum") && shown.contains("Pay rent") && !shown.contains("Old plan"));
    }

    @Test
    public void thePhonesEventsAreListedAndOpenedAndANewOneStartsAtTheNextHalfHour() throws Exception {
        calendarApp();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's clock (android.text.format.Time) starts at 1970
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        // Both device events come from PhoneCalendar and must be merged into the plan list.
        StandIn.waitFor(() -> ScheduleViews.texts(rows(activity)).contains("Dentist") && ScheduleViews.texts(rows(activity)).contains("Team lunch"));
        ScheduleViews.tapRow(activity, "Team lunch");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping a device event opens it in the calendar app by its event id, 2 for Team lunch.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 2), view.getData());

        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment choice = activity.getSupportFragmentManager().findFragmentByTag("EventAddDialogFragment.Schedule");
        // Captured before the click so the begin time can be checked against it.
        long now = System.currentTimeMillis();
        choice.getView().findViewById(R.id.btn_add_agenda).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, edit.getData());
        long begin = edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The new event starts at a 30-minute boundary that lies after now, give or take a minute,
        // and at most 30 minutes ahead. For example, at 10:07 it begins at 10:30 and ends at
        // 11:30.
        assertTrue(begin + " " + now, begin > now - 60000 && begin <= now + 30 * 60000 && begin % (30 * 60000) == 0);
        assertEquals(begin + 3600000, edit.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    /** The phone's calendar provider (a device stand-in): two one-off events ahead. */
    public static class PhoneCalendar extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row is built to match the requested projection. Both Events and Instances
            // column names are answered, so queries over either table work, and every other column
            // is null.
            MatrixCursor events = new MatrixCursor(projection);
            long now = System.currentTimeMillis();
            // Dentist starts one hour from now and Team lunch two days from now; each lasts one
            // hour.
            Object[][] rows = {{1L, "Dentist", now + 3600000L}, {2L, "Team lunch", now + 2 * 86400000L}};
            for (Object[] e : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals(CalendarContract.Events._ID) || column.equals(CalendarContract.Instances.EVENT_ID) ? e[0]
                            : column.equals(CalendarContract.Events.TITLE) ? e[1]
                            : column.equals(CalendarContract.Events.DTSTART) || column.equals(CalendarContract.Instances.BEGIN) ? e[2]
                            : column.equals(CalendarContract.Events.DTEND) || column.equals(CalendarContract.Instances.END) ? (Object) ((Long) e[2] + 3600000L)
                            : column.equals(CalendarContract.Events.CALENDAR_ACCESS_LEVEL) ? (Object) 700 : null;
                }
                events.addRow(row);
            }
            return events;
        }

        /**
         * Returning true marks the provider as loaded; the write methods below change nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void moreOnTheEventsListsAMonthAndStepsAcrossTheYearEnd() throws Exception {
        calendarApp();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
        // The plan list shows two "更多" rows; the second one, picked by skip(1), opens the month
        // agenda.
        StandIn.waitFor(() -> ScheduleViews.all(rows(activity), TextView.class).stream().filter(t -> "更多".equals(t.getText().toString())).count() == 2);
        ScheduleViews.all(rows(activity), TextView.class).stream().filter(t -> "更多".equals(t.getText().toString())).skip(1).findFirst().get().performClick();
        AgendaListActivity agenda = ScheduleViews.next(activity, AgendaListActivity.class);
        StandIn.waitFor(() -> ScheduleViews.shownTexts(agenda).contains("Dentist"));
        TextView title = agenda.findViewById(R.id.title);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added for the title; in May the title reads "5月 "
        // followed by the year.
        assertEquals((now.get(Calendar.MONTH) + 1) + "月 " + now.get(Calendar.YEAR), title.getText().toString());
        // Clicks "next" once for each month from the current one through December. From May (index
        // 4) that is 4 through 11, eight clicks, which lands on January of next year.
        for (int i = now.get(Calendar.MONTH); i < Calendar.DECEMBER + 1; i++) {
            agenda.findViewById(R.id.next).performClick();
        }
        assertEquals("1月 " + (now.get(Calendar.YEAR) + 1), title.getText().toString());
        agenda.findViewById(R.id.prev).performClick();
        assertEquals("12月 " + now.get(Calendar.YEAR), title.getText().toString());
    }

    @Test
    public void lastEveningsEventIsNotAmongTodaysInATimezoneBehindUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            calendarApp();
            Calendar at = Calendar.getInstance();
            // 10:00 on 10 May 2024 in New York, under daylight saving (UTC-4).
            at.set(2024, Calendar.MAY, 10, 10, 0, 0); // 14:00 UTC
            SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
            // The framework creates the provider, so the time its rows use is passed through a
            // static field set before registration.
            EveningCalendar.now = at.getTimeInMillis();
            Robolectric.setupContentProvider(EveningCalendar.class, CalendarContract.AUTHORITY);
            ScheduleActivity activity = ScheduleViews.fromMine(R.id.text_planner, ScheduleActivity.class);
            StandIn.waitFor(() -> ScheduleViews.texts(rows(activity)).contains("Dentist"));
            // Dinner ran from 21:00 to 22:00 local time yesterday, which is 01:00 to 02:00 UTC on
            // 10 May. It shares today's UTC date but not today's local date, and it must not be
            // listed.
            assertFalse(ScheduleViews.texts(rows(activity)).contains("Dinner"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The phone's calendar (a device stand-in): a dinner last evening, 21:00 to 22:00, and the dentist in an hour. */
    public static class EveningCalendar extends PhoneCalendar {
        /**
         * Set by the test before the provider is registered; the row times are offsets from it.
         */
        static long now;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor events = new MatrixCursor(projection);
            // Dinner starts 13 hours before now (21:00 the previous evening) and Dentist one hour
            // after; each lasts one hour.
            Object[][] rows = {{1L, "Dinner", now - 13 * 3600000L}, {2L, "Dentist", now + 3600000L}};
            for (Object[] e : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Only Events columns are answered here, not Instances ones.
                    row[i] = column.equals(CalendarContract.Events._ID) ? e[0]
                            : column.equals(CalendarContract.Events.TITLE) ? e[1]
                            : column.equals(CalendarContract.Events.DTSTART) ? e[2]
                            : column.equals(CalendarContract.Events.DTEND) ? (Object) ((Long) e[2] + 3600000L)
                            : column.equals(CalendarContract.Events.CALENDAR_ACCESS_LEVEL) ? (Object) 700 : null;
                }
                events.addRow(row);
            }
            return events;
        }
    }
}
