/*
 * Walks the tabbed planner screen from its developer entry point. Two journals are saved locally
 * and calendar permissions are granted before TestActivity.onCalendarTest starts MyEventActivity,
 * which is then built from the recorded intent. The test waits for the three-page pager, finds the
 * PlannerFragment among the screen's fragments and waits for its inner pager to hold both
 * journals. It then checks three things: tab clicks move the outer pager, both create buttons
 * start TemplateCenterActivity with the long subtype, and the settings button starts
 * BookSettingActivity.
 */
package com.obdedex.com.myevents;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.test.TestActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed planner screen (developer screen): tabs, the planner's journals, its create buttons, settings. */
@RunWith(RobolectricTestRunner.class)
public class MyEventActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsSwitchPagesPlannerListsJournalsAndCreateOpensTemplates() throws Exception {
        StandIn.signIn(server, "13800000720");
        // Two journals exist only locally, with no server rows, and the planner's inner pager must
        // reach exactly two pages.
        for (String title : new String[]{"Spring", "Summer"}) {
            ProjectModel journal = ProjectService.createNewProject();
            journal.setUid(ApiManager.getUserSession().getUid());
            journal.setTitle(title);
            ApiManager.getLocalService().saveProject(journal, false);
        }
        // Both calendar permissions are granted on the application before the screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        TestActivity developer = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The developer screen's handler is called directly with a null view. It records the start
        // of the planner screen, which open then builds.
        developer.onCalendarTest(null);
        MyEventActivity screen = EventsSession.open(developer, MyEventActivity.class);
        // Runs the main looper 300 ms ahead, so work posted with a delay during startup runs
        // before polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewPager pages = screen.findViewById(R.id.viewPager);
        StandIn.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);

        // the planner tab lists the user's journals
        PlannerFragment planner = null;
        // Of the fragments in the screen's manager, the last PlannerFragment found is kept.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlannerFragment) planner = (PlannerFragment) f;
        }
        View plannerView = planner.getView();
        StandIn.waitFor(() -> {
            ViewPager books = plannerView.findViewById(R.id.viewPager);
            return books.getAdapter() != null && books.getAdapter().getCount() == 2;
        });

        // a tab shows its page
        screen.findViewById(R.id.tabLayout).findViewWithTag("schedule").performClick();
        // Tabs are found by their tag: the schedule tab selects page 2 and the planner tab page 0.
        assertEquals(2, pages.getCurrentItem());
        screen.findViewById(R.id.tabLayout).findViewWithTag("planner").performClick();
        assertEquals(0, pages.getCurrentItem());

        // both create buttons open the template center ("long", the default book)
        for (int button : new int[]{R.id.btn_create_long_page, R.id.btn_create_pagination}) {
            plannerView.findViewById(button).performClick();
            // Robolectric hands out each started intent once, so every loop turn reads only the
            // intent from its own click.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(TemplateCenterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("long", next.getStringExtra(TemplateCenterActivity.SUB_TYPE_KEY));
        }

        // the settings button opens the book settings
        screen.findViewById(R.id.btn_setting).performClick();
        assertEquals(BookSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
