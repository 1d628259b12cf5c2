package com.obdedex.com.home;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: four tabs, the create panel from the add button, exit on a second Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tap(int id) {
        // the tab bar's own views (a tab's page may use the same ids)
        home.findViewById(R.id.tab_bar).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchPages() {
        ViewPager pager = home.findViewById(R.id.my_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.image_space).isSelected());

        tap(R.id.layout_world);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.image_world).isSelected());
        assertFalse(home.findViewById(R.id.image_space).isSelected());
        tap(R.id.layout_store);
        assertEquals(2, pager.getCurrentItem());
        tap(R.id.layout_mine);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.image_mine).isSelected());
        tap(R.id.layout_space);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void addButtonOpensCreatePanelAndBackClosesThenExits() {
        View panel = home.findViewById(R.id.layout_create_comment);
        assertEquals(View.GONE, panel.getVisibility());
        home.findViewById(R.id.image_add).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Back first closes the panel; it does not count towards leaving
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertEquals(home.getString(R.string.msg_press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
