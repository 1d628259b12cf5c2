/*
 * Robolectric tests of HomeActivity against a StandInServer started in setUp, which also builds
 * home and drains the main looper. They cover tab switching in the four-page pager, the create
 * panel and the two-step exit on Back, discarding an unsaved journal from the start prompt, and
 * the campaign entrance and default cover that the server serves as files. keep and keepCampaign
 * place response bodies in server.files by path before an activity is built, since home requests
 * them while it starts.
 */
package com.obdedex.com.home;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        // Idling runs the work home posts during setup, so the tabs are ready before a test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        P6Editor.closeAll();
        server.stop();
    }

    private void tap(int id) {
        // the tab bar's own views (a tab's page may use the same ids)
        home.findViewById(R.id.tab_bar).findViewById(id).performClick();
        // Idling applies the pager change and the selected states before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchPages() {
        ViewPager pager = home.findViewById(R.id.my_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Selection is checked on the tab icons: a tab's icon is selected only while its page is
        // current.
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
        // 400 ms of idling lets the panel finish closing before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());

        // The first Back after the panel closes only shows the press-again toast; the next Back
        // finishes the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.msg_press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void discardingTheUnsavedJournalFromHomesPromptRemovesIt() throws Exception {
        StandIn.signIn(server, "13800009801");
        JsonObject kept = new JsonObject();
        kept.addProperty("event_id", "kept-1");
        kept.addProperty("uid", ApiManager.getUserSession().getUid());
        server.table("events").add(kept);
        // a new journal is in the editor when the app ends
        P6Editor.open(server);
        // The draft's event id exists on the server once the editor has opened, and its removal is
        // checked against it later.
        ProjectModel draft = EditorController.getInstance().getProject();
        assertNotNull(server.find("events", "event_id", draft.getEventId()));

        // A second HomeActivity plays the next start: it finds the draft and shows the prompt.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView delete = prompt.findViewById(R.id.button1);
        assertEquals(again.getString(R.string.text_delete), delete.getText().toString());
        delete.performClick();
        // Discarding removes the draft both on the server and in the local store, while the other
        // event stays.
        StandIn.waitFor(() -> server.find("events", "event_id", draft.getEventId()) == null);
        StandIn.waitFor(() -> ApiManager.getLocalService().findByLocalId(draft.getLocalId()) == null);
        assertNotNull(server.find("events", "event_id", "kept-1"));
    }

    /** A file the server keeps at a path of its resource host (configs, pictures). */
    private void keep(String path, byte[] body, String type) {
        server.files.put(path, new StandInServer.Raw(200, body, type));
    }

    /** A campaign the server offers: its config and its animated icon. */
    private void keepCampaign() throws Exception {
        java.io.ByteArrayOutputStream gif = new java.io.ByteArrayOutputStream();
        // An 8 by 8 GIF written with ImageIO serves as the icon bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        keep("common/homeActivityIcon/summer.gif", gif.toByteArray(), "image/gif");
        JsonObject campaign = new JsonObject();
        campaign.addProperty("enabled", true);
        campaign.addProperty("name", "Summer diary");
        campaign.addProperty("icon", server.baseUrl() + "common/homeActivityIcon/summer.gif");
        campaign.addProperty("url", "http://events.app.example/summer");
        // The popup counts are set here; the test below expects one popup on the first start and
        // none on the second start that day.
        campaign.addProperty("showDayCount", 2);
        campaign.addProperty("perDayCount", 1);
        keep("common/homeActivityIcon/config.json", campaign.toString().getBytes("UTF-8"), "application/json");
    }

    @Test
    public void theServersCampaignShowsItsEntranceAndItsPopupOnceADay() throws Exception {
        keepCampaign();
        StandIn.signIn(server, "13800000043");

        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The popup is a DialogFragment tagged EventEntranceFragment, and its appearance shows
        // that the config was fetched.
        StandIn.waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("EventEntranceFragment") != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.fl_event_entrance).getVisibility());
        // closed, not tapped: the next start that day shows the entrance but not the popup again
        android.support.v4.app.DialogFragment popup = (android.support.v4.app.DialogFragment)
                first.getSupportFragmentManager().findFragmentByTag("EventEntranceFragment");
        popup.getDialog().findViewById(R.id.iv_entrance_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.waitFor(() -> second.findViewById(R.id.fl_event_entrance).getVisibility() == View.VISIBLE);
        assertEquals(null, second.getSupportFragmentManager().findFragmentByTag("EventEntranceFragment"));
        // the entrance opens the campaign's page
        second.findViewById(R.id.fl_event_entrance).performClick();
        android.content.Intent page = shadowOf(second).getNextStartedActivity();
        // Other launches may be queued ahead of it, so intents are taken until one carries the
        // campaign page as its url extra.
        while (page != null && !"http://events.app.example/summer".equals(page.getStringExtra("url"))) {
            page = shadowOf(second).getNextStartedActivity();
        }
        assertNotNull(page);
    }

    @Test
    public void aCampaignThatArrivesBeforeTheCoversAreLaidOutStillShows() throws Exception {
        keepCampaign();
        StandIn.signIn(server, "13800000044");
        // Only create runs at first, so the server's answer can arrive before the fragments have
        // views.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
        // the answer arrives while the covers page has no view yet
        StandIn.waitFor(() -> home.get().getSupportFragmentManager().findFragmentByTag("EventEntranceFragment") != null);
        // After the popup exists, the rest of the lifecycle runs, and the entrance must still
        // become visible.
        home.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.fl_event_entrance).getVisibility());
    }

    @Test
    public void signedOutJournalsShowTheDefaultCoverTheServerKeeps() throws Exception {
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        // A 60 by 80 JPEG is served at the default cover path. The test only checks that home
        // requests it without anyone signed in.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        keep("common/bookDefaultCover/bookCover1.1.jpg", jpg.toByteArray(), "image/jpeg");
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandIn.waitFor(() -> server.calls().contains("GET common/bookDefaultCover/bookCover1.1.jpg"));
    }
}
