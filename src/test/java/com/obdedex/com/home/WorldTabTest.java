/*
 * Drives HomeActivity under Robolectric against a StandInServer that is started before each test
 * and stopped after it. The tests check the world tab's page tabs, its right-hand buttons and the
 * notice button. Each test builds a fresh HomeActivity, clicks the world entry in the tab bar and
 * drains the main looper, so queued UI work has run before any view is read. The config test puts
 * a JSON body into server.files under the world config path. Because a fetched config only shows
 * on a later visit to the tab, that test toggles tabs until the new page tabs appear.
 */
package com.obdedex.com.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.friend.view.FindFriendActivty;
import com.obdedex.com.noticecenter.NoticeNewActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The world tab: its page tabs (the built-in config when none was fetched, else the server's) switch the web
 * pages; its buttons open finding friends and posting a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTabTest {
    /**
     * A new server is started in each setUp and stopped in tearDown, so no server state carries
     * from one test to the next.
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

    @Test
    public void pageTabsComeFromTheConfigAndSwitchPages() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_bar).findViewById(R.id.layout_world).performClick();
        // Clicks post work to the main looper, which Robolectric runs only when idle() is called;
        // without this the world tab's views may not be built yet.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup tabs = home.findViewById(R.id.world_nav_center_layout);
        // Two child tabs is the count the built-in config gives. The check goes to StandIn.waitFor
        // rather than being asserted at once, so the tabs may be filled later than the click.
        StandIn.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("world", ((TextView) tabs.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Nearby", ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // The right-hand layout holds the two buttons that the last test clicks.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.world_nav_right_layout)).getChildCount());

        ViewPager pages = home.findViewById(R.id.world_view_pager);
        // Clicking the tab at index 1 must move the pager to page 1 and mark that tab selected, so
        // tab index maps directly to page index.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(true, tabs.getChildAt(1).isSelected());

        // the bell opens the notice centre
        home.findViewById(R.id.btnNotice).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so a later check
        // sees only activities started after this one.
        assertEquals(NoticeNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private HomeActivity openWorld() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tapTab(home, R.id.layout_world);
        return home;
    }

    private static void tapTab(HomeActivity home, int id) {
        home.findViewById(R.id.tab_bar).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the body, with status 200 and a JSON content type, under the path the world config
     * is fetched from. It is called before openWorld so that the first visit's fetch can see it.
     */
    private void worldConfig(String body) {
        server.files.put("common/world/config.json", new StandInServer.Raw(200, body.getBytes(StandardCharsets.UTF_8), "application/json"));
    }

    @Test
    public void theServersConfigGivesThePageTabsWhenTheTabIsShownAgain() throws Exception {
        // three pages and no buttons: the built-in buttons stay
        worldConfig("{\"pages\": [{\"title\": {\"default\": \"Art\"}, \"url\": \"http://pages.app.example/art\"},"
                + "{\"title\": {\"default\": \"Travel\"}, \"url\": \"http://pages.app.example/travel\"},"
                + "{\"title\": {\"default\": \"Food\"}, \"url\": \"http://pages.app.example/food\"}]}");
        HomeActivity home = openWorld();
        ViewGroup tabs = home.findViewById(R.id.world_nav_center_layout);
        // the config fetched on the first visit is used from the next one
        StandIn.waitFor(() -> {
            tapTab(home, R.id.layout_mine);
            tapTab(home, R.id.layout_world);
            return tabs.getChildCount() == 3;
        });
        assertEquals("Art", ((TextView) tabs.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Food", ((TextView) tabs.getChildAt(2).findViewById(R.id.text)).getText().toString());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.world_nav_right_layout)).getChildCount());
    }

    @Test
    public void theButtonsOpenFindingFriendsAndPostingAMoment() throws Exception {
        HomeActivity home = openWorld();
        ViewGroup buttons = home.findViewById(R.id.world_nav_right_layout);
        StandIn.waitFor(() -> buttons.getChildCount() == 2);
        buttons.getChildAt(0).performClick();
        // Resolving through the package manager gives the activity Android would open for the
        // intent, whether or not the intent names a component, unlike the getComponent check in
        // the first test.
        assertEquals(FindFriendActivty.class.getName(), screenOf(home, shadowOf(home).getNextStartedActivity()));
        buttons.getChildAt(1).performClick();
        assertEquals(TrendPostActivity.class.getName(), screenOf(home, shadowOf(home).getNextStartedActivity()));
    }

    /** The screen Android opens for the intent. */
    private static String screenOf(HomeActivity home, Intent intent) {
        // With flags 0, resolveActivity returns the best match among declared activities; if
        // nothing matches it returns null, and reading activityInfo then fails the test.
        return home.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }
}
