/*
 * Tests the calendar screen against a server started before each test, with each test signing in
 * as its own user. A journal dated now is saved locally and must appear among the month list's
 * items. Its thumb's crop height over width must match the page shape. The add button opens an add
 * dialog whose to-do button opens a to-do editor, also after the activity is recreated. The
 * helpers build a journal for the session's user and scan the month adapter for an item by title,
 * and waits poll until lists and fragments appear.
 */
package com.obdedex.com.myevents;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.calendar.CalendarActivity;
import com.obdedex.com.myevents.calendar.EventAddDialogFragment;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** This month's journals on the calendar, and the add dialog opens a to-do. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Started in setUp; signing in is left to each test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The signed-in user's journal of today, not saved yet. */
    private static ProjectModel journalOfToday(String title) {
        // The uid comes from the current session, so signIn must run before this call.
        ProjectModel journal = ProjectService.createNewProject();
        journal.setUid(ApiManager.getUserSession().getUid());
        journal.setTitle(title);
        // The mark time is the current moment, so the journal falls in the current month.
        journal.setMarkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        return journal;
    }

    private static boolean listed(ListView list, String title) {
        return item(list, title) != null;
    }

    /**
     * Returns the first adapter item that is an EventItem whose content title matches. Items of
     * other kinds and items without content are skipped, and no match gives null.
     */
    private static EventItem item(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EventItem && ((EventItem) item).content != null && title.equals(((EventItem) item).content.title)) {
                return (EventItem) item;
            }
        }
        return null;
    }

    @Test
    public void journalOfTodayIsOnTheCalendarAndAddOffersATodo() throws Exception {
        StandIn.signIn(server, "13800000704");
        // Saved through the local service before the calendar is opened.
        ApiManager.getLocalService().saveProject(journalOfToday("Market day"), false);

        AppCompatActivity host = EventsSession.host();
        CalendarActivity.start(host);
        CalendarActivity calendar = EventsSession.open(host, CalendarActivity.class);
        StandIn.waitFor(() -> {
            ListView month = calendar.findViewById(R.id.listView);
            return month != null && month.getAdapter() != null && listed(month, "Market day");
        });

        calendar.findViewById(R.id.btn_add).performClick();
        FragmentManager fm = calendar.getSupportFragmentManager();
        // The dialog fragment is added under the tag "EventAddDialogFragment", so the fragment
        // manager is polled for that tag.
        StandIn.waitFor(() -> fm.findFragmentByTag("EventAddDialogFragment") != null);
        EventAddDialogFragment add = (EventAddDialogFragment) fm.findFragmentByTag("EventAddDialogFragment");
        add.getView().findViewById(R.id.btn_add_todo).performClick();
        StandIn.waitFor(() -> fm.findFragmentByTag(TodoEditFragment.class.getName()) != null);
        // The to-do editor is tagged with its class name and must hold a to-do.
        assertNotNull(((TodoEditFragment) fm.findFragmentByTag(TodoEditFragment.class.getName())).getTodo());
    }

    @Test
    public void aJournalWithoutACoverGetsAThumbOfItsPageShape() throws Exception {
        StandIn.signIn(server, "13800000706");
        ProjectModel journal = journalOfToday("Tall page");
        // 600x900 makes height over width 1.5, a ratio the thumb must keep.
        journal.setPageWidth(600);
        journal.setPageHeight(900);
        ApiManager.getLocalService().saveProject(journal, false);

        AppCompatActivity host = EventsSession.host();
        CalendarActivity.start(host);
        CalendarActivity calendar = EventsSession.open(host, CalendarActivity.class);
        ListView month = calendar.findViewById(R.id.listView);
        StandIn.waitFor(() -> month.getAdapter() != null && listed(month, "Tall page"));
        String thumb = item(month, "Tall page").content.thumb;
        // The number after w_ is taken as width and the one after crop,h_ as height;
        // w_200/crop,h_300 gives 300 / 200 = 1.5, within the 0.05 allowed.
        Matcher size = Pattern.compile("w_(\\d+)/crop,h_(\\d+)").matcher(thumb);
        // The thumb is passed as the message, so a failure prints the whole URL.
        assertTrue(thumb, size.find());
        assertEquals(thumb, 1.5, Integer.parseInt(size.group(2)) / (double) Integer.parseInt(size.group(1)), 0.05);
    }

    @Test
    public void afterTurningTheScreenTheAddDialogOpensATodoOnTheNewScreen() throws Exception {
        StandIn.signIn(server, "13800000707");
        AppCompatActivity host = EventsSession.host();
        CalendarActivity.start(host);
        // Built through its controller rather than EventsSession.open, so recreate can be called
        // on it later.
        ActivityController<CalendarActivity> screen = Robolectric.buildActivity(CalendarActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.btn_add).performClick();
        StandIn.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("EventAddDialogFragment") != null);
        ((EventAddDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EventAddDialogFragment")).dismiss();
        StandIn.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("EventAddDialogFragment") == null);

        // recreate runs the activity through a configuration change, and get then returns the new
        // instance, whose add button must still lead to a to-do.
        screen.recreate();
        CalendarActivity calendar = screen.get();
        calendar.findViewById(R.id.btn_add).performClick();
        FragmentManager fm = calendar.getSupportFragmentManager();
        StandIn.waitFor(() -> fm.findFragmentByTag("EventAddDialogFragment") != null);
        fm.findFragmentByTag("EventAddDialogFragment").getView().findViewById(R.id.btn_add_todo).performClick();
        StandIn.waitFor(() -> fm.findFragmentByTag(TodoEditFragment.class.getName()) != null);
    }
}
