/*
 * Walks the trend-posting job screen by screen with Robolectric: openPost builds HomeActivity and
 * then TrendPostActivity from the intent Home started, and every screen the post screen starts is
 * built the same way from its own started intent. Choices come back through post.newIntent, fed
 * with the intent the child screen started, or, for topics, through a pause and resume of the post
 * screen. Users sign in through TrendSession.signIn; myJournals also puts journals on the server
 * and runs the sync service so the journal pickers find them locally. Several tests end by reading
 * the row the server stored in its trends table.
 */
package com.obdedex.com.trend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.common.SZSyncService;
import com.obdedex.com.trend.post.TopicSelector;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.trend.view.activitys.splitPage.SelectTrendPageActivity;
import com.obdedex.com.trend.view.activitys.splitPage.SelectTrendProjectActivity;
import com.obdedex.com.trend.view.activitys.longPage.LongPagePreviewActivity;
import com.obdedex.com.trend.view.activitys.longPage.SearchLongPageActivity;
import com.obdedex.com.trend.view.activitys.longPage.SelectLongPageActivity;
import com.obdedex.com.trend.view.activitys.MyTrendsActivity;
import com.obdedex.com.trend.view.activitys.PrivacyActivity;
import com.obdedex.com.trend.view.activitys.SelectTopicActivity;
import com.obdedex.com.trend.view.activitys.TrendImageBrowserActivity;
import com.obdedex.com.trend.view.activitys.TrendLocationChooseActivity;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.trend.view.widget.TrendEditText;
import com.obdedex.server.StandInServer;
import com.jaiky.imagespickers.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: post a trend (Home "+" → moment → TrendPostActivity): text (an empty one is refused), photos, topics, privacy, location, one of my journals (picked or searched); then my trends. Also picking pages of my journals (split-page picker). */
@RunWith(RobolectricTestRunner.class)
public class TrendPostTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // The topic selector is reached through getInstance and keeps its picks beyond one
        // activity, so it is reset here, before the server stops, to keep one test's topics out of
        // the next.
        TopicSelector.getInstance().reset();
        server.stop();
    }

    /**
     * The Robolectric application, used to grant permissions, register content, reach the location
     * service and take started service intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home "+" → moment: the post screen, kept by its controller so that screens it starts can hand back. */
    private static ActivityController<TrendPostActivity> openPost() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric records a started intent instead of launching it, so the post screen is
        // built from the intent Home recorded after image_add and image_moment are tapped.
        home.findViewById(R.id.image_add).performClick();
        home.findViewById(R.id.image_moment).performClick();
        return Robolectric.buildActivity(TrendPostActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Lays the screen out, so that list rows exist to be tapped. */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give the decor view a phone-sized frame; the RecyclerView
        // creates and binds its row holders only during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * A viewId of 0 clicks the row itself, any other id the child view with that id. The row must
     * be among those laid out, or findViewHolderForAdapterPosition returns null and the click
     * throws.
     */
    private static void tapRow(Activity a, int listId, int position, int viewId) {
        layout(a);
        RecyclerView list = a.findViewById(listId);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /** The picker the post screen opened: the user chooses one gallery photo, the picker hands it back. */
    private void pick(ActivityController<TrendPostActivity> post, String mediaId) {
        // The picker is created from the post screen's started intent. Its own request for a
        // gallery result is answered with a content URI whose three bytes are registered with the
        // content resolver, so the photo can be read. The picker then starts the post screen with
        // its choice, which newIntent delivers to the same post instance.
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(post.get()).getNextStartedActivity()).create().get();
        Uri photo = Uri.parse("content://media/external/images/media/" + mediaId);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(photo));
        post.newIntent(shadowOf(picker).getNextStartedActivity());
    }

    private static void send(TrendPostActivity a, String text) {
        ((TrendEditText) a.findViewById(R.id.trend_edit_text)).getEt().append(text); // typed after any topics shown
        // left_layout is the post screen's send control.
        a.findViewById(R.id.left_layout).performClick();
    }

    /**
     * A tap with nothing typed gives a toast and no row. Typed text is stored with type "text",
     * the screen finishes and starts MyTrendsActivity, whose web view is then built to check its
     * page and user.
     */
    @Test
    public void postsTextTrendAndRefusesEmptyOne() throws Exception {
        TrendSession.signIn(server, "wx-poster");
        TrendPostActivity a = openPost().get();

        a.findViewById(R.id.left_layout).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("trends").isEmpty());

        send(a, "first walk of spring");
        StandIn.waitFor(() -> !server.table("trends").isEmpty());
        JsonObject t = server.table("trends").get(0);
        assertEquals("first walk of spring", t.get("content").getAsString());
        assertEquals("text", t.get("type").getAsString());
        StandIn.waitFor(() -> a.isFinishing());
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertEquals(MyTrendsActivity.class.getName(), mine.getComponent().getClassName());
        MyTrendsActivity trends = Robolectric.buildActivity(MyTrendsActivity.class, mine).setup().get(); // my trends: a signed-in web page
        android.webkit.WebView page = (android.webkit.WebView) trends.getWebView().getView();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("mytrends"));
        // The uid header the page was loaded with must equal the uid in the stored trend, tying
        // the page to the user who posted.
        assertEquals(String.valueOf(t.get("uid").getAsInt()), shadowOf(page).getLastAdditionalHttpHeaders().get("uid"));
    }

    @Test
    public void postsPhotosPickedAndOneRemovedInTheBrowser() throws Exception {
        TrendSession.signIn(server, "wx-photos");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE);
        ActivityController<TrendPostActivity> post = openPost();
        TrendPostActivity a = post.get();
        a.findViewById(R.id.select_image).performClick();
        pick(post, "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // a while later, one more (the "+" cell after it)
        // After the first photo, position 1 holds the "+" cell, so tapping its page_image opens
        // the picker a second time.
        tapRow(a, R.id.drag_recyclerView, 1, R.id.page_image);
        pick(post, "2");

        // Now position 1 holds the second photo, so the tap opens the browser on it, which shows
        // page index "2". Deleting it leaves an image count of "1", and pressing back starts the
        // post screen with the kept list.
        tapRow(a, R.id.drag_recyclerView, 1, R.id.page_image);
        TrendImageBrowserActivity browser = Robolectric.buildActivity(TrendImageBrowserActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("2", ((TextView) browser.findViewById(R.id.page_index)).getText().toString());
        browser.findViewById(R.id.image_delete).performClick();
        assertEquals("1", ((TextView) browser.findViewById(R.id.image_count)).getText().toString());
        browser.onBackPressed();
        post.newIntent(shadowOf(browser).getNextStartedActivity());

        send(a, "two photos, one kept");
        StandIn.waitFor(() -> !server.table("trends").isEmpty());
        JsonObject t = server.table("trends").get(0);
        assertEquals("image", t.get("type").getAsString());
        assertEquals(1, ((JsonArray) t.get("image")).size());
    }

    /**
     * Four tags go on the server, and location permission and a GPS fix at 31.2, 121.5 are in
     * place before the post screen opens. The stored trend must then carry topics 1 to 3, privacy
     * 1 and that fix as lat and lng.
     */
    @Test
    public void postsWithTopicsPrivacyAndLocation() throws Exception {
        TrendSession.signIn(server, "wx-topics");
        for (int i = 1; i <= 4; i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", i);
            tag.addProperty("title", "topic" + i);
            server.table("trend_tags").add(tag);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(1000);
        shadowOf(lm).simulateLocation(fix);
        ActivityController<TrendPostActivity> post = openPost();
        TrendPostActivity a = post.get();

        a.findViewById(R.id.select_topic).performClick();
        SelectTopicActivity topics = Robolectric.buildActivity(SelectTopicActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView list = topics.findViewById(R.id.recyclerview);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // All four topics are tapped: the first three are taken and the fourth is refused with the
        // up_to_three toast, which is why the stored topic array is [1,2,3].
        for (int i = 0; i < 4; i++) tapRow(topics, R.id.recyclerview, i, 0);
        assertEquals(topics.getString(R.string.up_to_three), ShadowToast.getTextOfLatestToast()); // a fourth is refused
        topics.findViewById(R.id.left_layout).performClick();
        // The topic screen starts no intent back; after its done control, pausing and resuming the
        // post screen is how the picked topics reach it.
        post.pause().resume();

        a.findViewById(R.id.text_privacy).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView levels = privacy.findViewById(R.id.list_privacy);
        // The list is not laid out, so the clicked view is made from the adapter; position 1 picks
        // the second level, shown as text_trend_protected and stored as privacy 1.
        levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
        privacy.findViewById(R.id.tv_finish).performClick();
        post.newIntent(shadowOf(privacy).getNextStartedActivity());
        assertEquals(a.getString(R.string.text_trend_protected), ((TextView) a.findViewById(R.id.text_privacy)).getText().toString());

        a.findViewById(R.id.location_tv).performClick();
        TrendLocationChooseActivity places = Robolectric.buildActivity(TrendLocationChooseActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView near = places.findViewById(R.id.list_location);
        StandIn.waitFor(() -> near.getAdapter() != null);
        near.getAdapter().getView(0, null, near).performClick(); // the header row: where I am
        post.newIntent(shadowOf(places).getNextStartedActivity());

        send(a, "three topics");
        StandIn.waitFor(() -> !server.table("trends").isEmpty());
        JsonObject t = server.table("trends").get(0);
        assertEquals("[1,2,3]", t.get("topic").toString());
        assertEquals(1, t.get("privacy").getAsInt());
        assertEquals(31.2, t.get("lat").getAsDouble(), 1e-9);
        assertEquals(121.5, t.get("lng").getAsDouble(), 1e-9);
    }

    /** Signs in with these journals on the server; they come down as after sign-in. */
    private void myJournals(String wxId, String... titles) throws Exception {
        // Each title becomes an events row owned by the signed-in user, with ids ev31, ev32 and so
        // on from its position; "Spring diary" first gives ev31, the id later checked in the
        // stored trend.
        JsonObject me = TrendSession.signIn(server, wxId);
        for (int i = 0; i < titles.length; i++) {
            JsonObject journal = new JsonObject();
            journal.addProperty("event_id", "ev3" + (i + 1));
            journal.addProperty("uid", me.get("id").getAsInt());
            journal.addProperty("title", titles[i]);
            server.table("events").add(journal);
        }
        // Robolectric does not run started services, so SZSyncService is built from the intent
        // startDownload left and its command is run here; the wait ends when
        // ProjectDownloadService reports the download finished.
        SZSyncService.startDownload(app);
        Robolectric.buildService(SZSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandIn.waitFor(ProjectDownloadService::isFinished);
    }

    /** From the post screen, my journals, once this many rows (the journals and the "no more" footer) are loaded. */
    private static SelectLongPageActivity myJournalsScreen(ActivityController<TrendPostActivity> post, int rows) throws Exception {
        post.get().findViewById(R.id.select_page).performClick();
        SelectLongPageActivity mine = Robolectric.buildActivity(SelectLongPageActivity.class, shadowOf(post.get()).getNextStartedActivity()).setup().get();
        // rows counts the journals plus the "no more" footer, so three journals mean 4 rows.
        StandIn.waitFor(() -> ((RecyclerView) mine.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == rows);
        return mine;
    }

    /** From the post screen, my journals (this many rows once loaded), then their search. */
    private static SearchLongPageActivity searchMyJournals(ActivityController<TrendPostActivity> post, int rows) throws Exception {
        SelectLongPageActivity mine = myJournalsScreen(post, rows);
        mine.findViewById(R.id.search_layout).performClick();
        return Robolectric.buildActivity(SearchLongPageActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    /**
     * The list starts with "Spring diary", "Spring walk" and "Autumn" (4 rows). "Winter" shows the
     * no-data view, "Spring" gives two journals and the footer, clearing leaves the footer alone
     * with no-data hidden, and "walk" gives one journal and the footer. Picking that journal shows
     * it on the post screen.
     */
    @Test
    public void searchesMyJournalsForALongPage() throws Exception {
        myJournals("wx-search", "Spring diary", "Spring walk", "Autumn");
        ActivityController<TrendPostActivity> post = openPost();
        SearchLongPageActivity search = searchMyJournals(post, 4);
        RecyclerView found = search.findViewById(R.id.recyclerview);
        View none = search.findViewById(R.id.search_no_data);
        EditText box = search.findViewById(R.id.editview);

        box.setText("Winter");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        StandIn.waitFor(() -> none.getVisibility() == View.VISIBLE); // nothing matches
        box.setText("Spring");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        StandIn.waitFor(() -> found.getAdapter().getItemCount() == 3); // two journals and the footer
        assertEquals(View.GONE, none.getVisibility());
        search.findViewById(R.id.clear_btn).performClick(); // an empty query clears the rows
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals(View.GONE, none.getVisibility());

        box.setText("walk");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        StandIn.waitFor(() -> found.getAdapter().getItemCount() == 2);
        tapRow(search, R.id.recyclerview, 0, 0);
        post.newIntent(shadowOf(search).getNextStartedActivity());
        assertEquals(View.VISIBLE, post.get().findViewById(R.id.trend_event_view).getVisibility());
    }

    /**
     * A second search must replace the rows of the first: after "Spring" fills the list, "Autumn"
     * must be the name in the first child. Layout is repeated inside the wait because children are
     * rebound to new data only when the list lays out.
     */
    @Test
    public void showsTheJournalsOfTheLatestSearch() throws Exception {
        myJournals("wx-again", "Spring diary", "Autumn");
        ActivityController<TrendPostActivity> post = openPost();
        SearchLongPageActivity search = searchMyJournals(post, 3);
        RecyclerView found = search.findViewById(R.id.recyclerview);
        EditText box = search.findViewById(R.id.editview);
        box.setText("Spring");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        StandIn.waitFor(() -> found.getAdapter().getItemCount() == 2);
        // Lays out the "Spring" results, so the list holds children that the next search must
        // replace.
        layout(search);

        box.setText("Autumn");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        StandIn.waitFor(() -> {
            layout(search);
            return "Autumn".equals(((TextView) found.getChildAt(0).findViewById(R.id.project_name)).getText().toString());
        });
    }

    /**
     * The journal is picked, opened in its preview, taken off there and picked again from the
     * journal list, which is still alive. Sending with empty text is then stored, unlike the
     * text-only case, because a journal is attached; the row has type "event" and eventId ev31.
     */
    @Test
    public void postsOneOfMyJournals() throws Exception {
        myJournals("wx-journal", "Spring diary");
        ActivityController<TrendPostActivity> post = openPost();
        TrendPostActivity a = post.get();

        SelectLongPageActivity mine = myJournalsScreen(post, 2);
        tapRow(mine, R.id.recyclerview, 0, 0);
        post.newIntent(shadowOf(mine).getNextStartedActivity());
        a.findViewById(R.id.trend_event_view).performClick(); // its preview, where it can be taken off
        LongPagePreviewActivity preview = Robolectric.buildActivity(LongPagePreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView title = preview.findViewById(R.id.title);
        StandIn.waitFor(() -> "Spring diary".equals(title.getText().toString()));
        preview.findViewById(R.id.btn_delete).performClick();
        // The preview's delete starts the post screen without the journal, delivered by newIntent.
        post.newIntent(shadowOf(preview).getNextStartedActivity());
        assertEquals(View.GONE, a.findViewById(R.id.trend_event_view).getVisibility());
        tapRow(mine, R.id.recyclerview, 0, 0); // picked again
        post.newIntent(shadowOf(mine).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.trend_event_view).getVisibility());

        send(a, "");
        StandIn.waitFor(() -> !server.table("trends").isEmpty());
        JsonObject t = server.table("trends").get(0);
        assertEquals("event", t.get("type").getAsString());
        assertEquals("ev31", t.get("eventId").getAsString());
    }

    /**
     * Local projects and the server's events are both emptied while the list is open, then a new
     * sync runs. The list must show no_page_layout and keep only its footer row.
     */
    @Test
    public void aReloadWithNoJournalsLeftTakesTheRowsAway() throws Exception {
        myJournals("wx-emptied", "Spring diary");
        ActivityController<TrendPostActivity> post = openPost();
        SelectLongPageActivity mine = myJournalsScreen(post, 2);
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        layout(mine);
        for (ProjectModel journal : ApiManager.getLocalService().queryLocalProjects(null)) {
            ApiManager.getLocalService().deleteLocal(journal); // deleted meanwhile
        }
        server.table("events").clear();
        shadowOf(app).clearStartedServices();
        SZSyncService.startDownload(app); // the next sync reloads the list
        Robolectric.buildService(SZSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandIn.waitFor(() -> mine.findViewById(R.id.no_page_layout).getVisibility() == View.VISIBLE);
        layout(mine);
        assertEquals(1, list.getChildCount()); // only the "no more" footer is left
    }

    /**
     * post.recreate destroys the activity and builds a new one from saved state, so post.get() now
     * returns another instance; the picked journal must survive through that state, and ev31 must
     * still reach the server.
     */
    @Test
    public void keepsThePickedJournalWhenTheScreenIsRecreated() throws Exception {
        myJournals("wx-turned", "Spring diary");
        ActivityController<TrendPostActivity> post = openPost();
        SelectLongPageActivity mine = myJournalsScreen(post, 2);
        tapRow(mine, R.id.recyclerview, 0, 0);
        post.newIntent(shadowOf(mine).getNextStartedActivity());
        post.recreate(); // the phone turned

        assertEquals(View.VISIBLE, post.get().findViewById(R.id.trend_event_view).getVisibility());
        send(post.get(), "");
        StandIn.waitFor(() -> !server.table("trends").isEmpty());
        assertEquals("ev31", server.table("trends").get(0).get("eventId").getAsString());
    }

    /** The split-page picker: only the developer menu (switched off here) starts it, so it is started as its code starts it. */
    @Test
    public void picksAtMostNinePagesOfMyJournals() throws Exception {
        // A journal with ten page images (page0.jpg to page9.jpg on the server) is saved locally,
        // and TrendProjectManager is reset so the picker reads it instead of an earlier list.
        TrendSession.signIn(server, "wx-pages");
        ProjectModel journal = ProjectService.createNewProject();
        journal.setUid(ApiManager.getUserSession().getUid());
        journal.setTitle("Ten pages");
        String[] pages = new String[10];
        for (int i = 0; i < pages.length; i++) pages[i] = server.baseUrl() + "page" + i + ".jpg";
        journal.setImageUrls(pages);
        ApiManager.getLocalService().saveProject(journal, false);
        TrendProjectManager.getInstance().reset(); // my journals are read afresh

        ActivityController<SelectTrendProjectActivity> mine = Robolectric.buildActivity(SelectTrendProjectActivity.class).setup();
        tapRow(mine.get(), R.id.recyclerview, 0, 0);
        SelectTrendPageActivity grid = Robolectric.buildActivity(SelectTrendPageActivity.class, shadowOf(mine.get()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < pages.length; i++) tapRow(grid, R.id.recyclerview, i, 0);
        TextView picked = grid.findViewById(R.id.count);
        assertEquals("9", picked.getText().toString()); // a tenth page is refused
        tapRow(grid, R.id.recyclerview, 0, 0); // one taken off again
        assertEquals("8", picked.getText().toString());
        // The journal list's own count reads 8 after a pause and resume, so the picked pages are
        // shared between the two screens and read again on resume.
        mine.pause().resume(); // back on my journals
        assertEquals("8", ((TextView) mine.get().findViewById(R.id.select_count_view).findViewById(R.id.count)).getText().toString());
    }
}
