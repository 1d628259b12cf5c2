package com.obdedex.com.home;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.noticecenter.NoticeNewActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The world tab: its page tabs (the built-in config when none was fetched) switch the web pages. */
@RunWith(RobolectricTestRunner.class)
public class WorldTabTest {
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
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup tabs = home.findViewById(R.id.world_nav_center_layout);
        StandIn.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("world", ((TextView) tabs.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Nearby", ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.world_nav_right_layout)).getChildCount());

        ViewPager pages = home.findViewById(R.id.world_view_pager);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(true, tabs.getChildAt(1).isSelected());

        // the bell opens the notice centre
        home.findViewById(R.id.btnNotice).performClick();
        assertEquals(NoticeNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
