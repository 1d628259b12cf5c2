/*
 * Drives the artist area as a signed-in user. StoreSession.tapArtist is given an artist state and
 * opens the introduction, the application form or the review-status page. The review helper saves
 * a new template project locally, adds category, style and price rows on the server and opens
 * WorkAuditActivity the way the editor does. The form is then either submitted, which creates a
 * store_res row, or saved as a draft from the back-press dialog, after which the artist home
 * counts are checked.
 */
package com.obdedex.com.artist;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.ArtistActivity;
import com.obdedex.com.artist.ui.ArtistAuthenticatingActivity;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.artist.ui.WorkAuditActivity;
import com.obdedex.com.store.StoreSession;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home -> Mine -> "artist" goes where the user's artist state says; a template goes to review
 * or is kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class ArtistAreaTest {

    /**
     * setUp starts a new server and signs in for every test, so each one begins as the same fresh
     * user.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000097");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notYetAnArtistReadsTheIntroductionAndCanApply() throws Exception {
        // State 0 is the one that leads to the introduction here.
        ArtistActivity intro = AccountSteps.next(StoreSession.tapArtist(server, 0), ArtistActivity.class);
        // the introduction is a page of the server the app is set to, and that server has it
        String page = ((WebView) intro.findViewById(R.id.artist_webview)).getUrl();
        assertEquals(server.baseUrl() + "artistIntroduce", page);
        // Fetching the page directly checks that the server really serves HTML at that URL, not
        // only that the WebView points there.
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getContentType().startsWith("text/html"));
        intro.findViewById(R.id.tobeLonghairClicked).performClick();
        AccountSteps.next(intro, ArtistCertificationActivity.class);
    }

    /**
     * Adds a row with the given id, a name of "Row " plus that id, a group and a money value. A
     * null group is stored as JSON null.
     */
    private void row(String table, String id, String group, int money) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", "Row " + id);
        r.addProperty("group", group);
        r.addProperty("money", money);
        server.table(table).add(r);
    }

    /** The review form of a new work, as the editor's "publish" opens it, filled in; its price row is 6 yuan. */
    private WorkAuditActivity review(ProjectModel work) throws Exception {
        // Category id 1 and style id 2 match the "[1]" and "[2]" set on the work below.
        row("res_styles", "1", "category", 0);
        row("res_styles", "2", "style", 0);
        // The work's price of 600 matches row p6, which the form shows as 6 yuan, so 100 units
        // make one yuan.
        row("res_prices", "p3", null, 300);
        row("res_prices", "p6", null, 600);
        work.setType("template");
        work.setUid(ApiManager.getUserSession().getUid());
        // The event id is the user id plus a fixed suffix, and the local id is set to the same
        // value so both stores agree on it.
        work.setEventId(work.getUid() + "_work000001");
        work.setLocalId(work.getEventId());
        work.setCategorys("[1]");
        work.setStyles("[2]");
        work.setPrice(600);
        // The work is saved locally before the form opens.
        ApiManager.getDatabase().save(work);
        // A bare Activity plays the editor: launch starts the form for a result, and the test
        // builds the form from that intent.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        WorkAuditActivity.launch(editor, work, "editor");
        WorkAuditActivity audit = Robolectric.buildActivity(WorkAuditActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Two children in the pricing layout mean both price rows have loaded, and only then is
        // the form filled in.
        StandIn.waitFor(() -> ((ViewGroup) audit.findViewById(R.id.pricing_flowlayout)).getChildCount() == 2);
        ((EditText) audit.findViewById(R.id.edit_audit_title)).setText("Spring set");
        ((EditText) audit.findViewById(R.id.edit_audit_describe)).setText("A spring template with flowers and notes");
        audit.findViewById(R.id.add_textviews).performClick();
        ((EditText) audit.findViewById(R.id.add_label_edit)).setText("spring");
        audit.findViewById(R.id.add_textviews).performClick();
        return audit;
    }

    @Test
    public void theEditorsPublishSendsTheTemplateForReview() throws Exception {
        ProjectModel work = ProjectService.createNewProject();
        WorkAuditActivity audit = review(work);
        audit.findViewById(R.id.image_ticked).performClick();
        audit.findViewById(R.id.btn_audit_submit).performClick();
        // The store_res row is keyed by the work's event id, so its appearance marks the end of
        // the submit.
        StandIn.waitFor(() -> server.find("store_res", "res_id", work.getEventId()) != null);
        assertEquals("Spring set", server.find("store_res", "res_id", work.getEventId()).get("name").getAsString());
    }

    @Test
    public void aWorkSavedAsADraftStaysADraftAtItsPrice() throws Exception {
        ProjectModel work = ProjectService.createNewProject();
        WorkAuditActivity audit = review(work);
        audit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // "保存"
        StandIn.waitFor(audit::isFinishing);
        assertEquals("保存草稿成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = server.find("store_res", "res_id", work.getEventId());
        // A draft keeps status 0 and the price of 600 chosen on the form.
        assertEquals(0, saved.get("status").getAsInt());
        assertEquals(600, saved.get("price").getAsInt());

        ListView list = StoreSession.artistHome(server).findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Index 3 is the draft entry and index 2 the review entry, so the new work counts as a
        // draft and not as under review.
        assertEquals(1, ((ArtistHomeModel) list.getAdapter().getItem(3)).getCount()); // sale, review, draft
        assertEquals(0, ((ArtistHomeModel) list.getAdapter().getItem(2)).getCount());
    }

    @Test
    public void anApplicationUnderReviewShowsTheStatusPage() throws Exception {
        // State 1 leads to the status page, and its done button closes it.
        ArtistAuthenticatingActivity status = AccountSteps.next(StoreSession.tapArtist(server, 1), ArtistAuthenticatingActivity.class);
        status.findViewById(R.id.btn_done).performClick();
        assertTrue(status.isFinishing());
    }
}
