/*
 * Checks the calendar screen for a signed-in user who has one journal stored locally, marked at
 * the current moment. The screen is opened the way callers open it: EventCalendarActivity.start is
 * called on a plain host, and then the activity is built from the intent that call recorded. The
 * header must name the current month. The day list must come to show the journal's title once the
 * list has been laid out.
 */
package com.obdedex.com.myevents;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The event calendar screen shows this month and the journals of the selected day. */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans only the list's attached child views, so it sees just the rows laid out at that
     * moment. Rows without a textTitle view are skipped, and an empty list gives false.
     */
    private static boolean listed(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textTitle);
            if (t != null && title.contentEquals(t.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheMonthAndTheJournalsOfToday() throws Exception {
        StandIn.signIn(server, "13800000705");
        ProjectModel journal = ProjectService.createNewProject();
        journal.setUid(ApiManager.getUserSession().getUid());
        journal.setTitle("Harbour walk");
        // The mark time is written as a text timestamp taken from now, so the journal falls on
        // today.
        journal.setMarkTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        ApiManager.getLocalService().saveProject(journal, false);

        AppCompatActivity host = EventsSession.host();
        EventCalendarActivity.start(host);
        EventCalendarActivity screen = EventsSession.open(host, EventCalendarActivity.class);

        TextView title = screen.findViewById(R.id.title);
        // The expected title is the current month formatted by Joda as its full month name plus
        // the four-digit year.
        assertEquals(LocalDate.now().withDayOfMonth(1).toString("MMMM yyyy"), title.getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        StandIn.waitFor(() -> {
            // Under Robolectric a RecyclerView binds no rows until it is measured and laid out.
            // Each poll therefore forces a layout at 1080x1920 before checking the rows.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return listed(list, "Harbour walk");
        });
    }
}
