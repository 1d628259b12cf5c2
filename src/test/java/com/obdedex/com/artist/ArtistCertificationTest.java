/*
 * Fills in the artist application form reached from the artist entry with state -1, using a server
 * that each test starts and tearDown stops. The image helper writes small files to the cache, and
 * their paths answer the form's picker requests. The first test is refused twice, once for a
 * Latin-letter name and once for a code that was not sent, and then succeeds with a complete form.
 * The second test checks that a work deleted before saving a draft is gone when the form reopens.
 */
package com.obdedex.com.artist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.artist.ui.ArtistAuthenticatingActivity;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.store.StoreSession;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home -> Mine -> "artist" (not yet applied) opens the application form; a name in the wrong form and a
 * text-message code that was not sent are refused, a complete form with an id card, five works and two styles is
 * sent and the review page follows. */
@RunWith(RobolectricTestRunner.class)
public class ArtistCertificationTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a few fixed bytes to a named file in the activity's cache directory and returns its
     * path.
     */
    private static String image(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        }
        return f.getPath();
    }

    @Test
    public void aCompleteApplicationIsSentAndAWrongNameOrCodeIsRefused() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000090");
        for (String name : new String[]{"Cute", "Ink", "Retro"}) {
            JsonObject style = new JsonObject();
            // The id is the table size plus one at each insert, giving the styles ids 1, 2 and 3.
            style.addProperty("id", server.table("artist_styles").size() + 1);
            style.addProperty("name", name);
            server.table("artist_styles").add(style);
        }
        ArtistCertificationActivity form = AccountSteps.next(StoreSession.tapArtist(server, -1), ArtistCertificationActivity.class);
        ViewGroup styles = form.findViewById(R.id.style_flowlayout);
        // Three chips mean all three styles have loaded from the server.
        StandIn.waitFor(() -> styles.getChildCount() == 3);
        // Picking the first and third chips produces the styles value "[1, 3]" asserted below.
        styles.getChildAt(0).performClick();
        styles.getChildAt(2).performClick();

        form.findViewById(R.id.identity_card_path).performClick();
        // Tapping the id card field starts a picker for a result, and the test answers it with a
        // file Uri.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(image(form, "idcard.jpg")))));
        ViewGroup works = form.findViewById(R.id.works_flowLayout);
        // The last child of the works layout is the add tile, and tapping it opens the picker.
        works.getChildAt(works.getChildCount() - 1).performClick();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 5; i++) paths.add(image(form, "work" + i + ".jpg"));
        // The picker answers with five paths in the select_result extra.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));

        ((EditText) form.findViewById(R.id.truename)).setText("Li Lei");
        ((EditText) form.findViewById(R.id.email)).setText("lilei@example.com");
        ((EditText) form.findViewById(R.id.mobile)).setText("13800000190");
        form.findViewById(R.id.get_verify_code).performClick();
        StandIn.waitFor(() -> server.smsCode("13800000190") != null);
        String code = server.smsCode("13800000190");
        ((EditText) form.findViewById(R.id.verify_code)).setText("000000".equals(code) ? "111111" : "000000");
        form.findViewById(R.id.ticked).performClick();
        form.findViewById(R.id.submit).performClick();
        // The first submit is refused for the name format before the code is ever checked.
        assertEquals("名字格式有误", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.truename)).setText("李雷");
        // The id card upload has to reach the server, as a file whose key contains idcard_, before
        // the next submit.
        StandIn.waitFor(() -> server.files.keySet().stream().anyMatch(k -> k.contains("idcard_")));
        form.findViewById(R.id.submit).performClick(); // a code that was not sent is refused
        StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves no application on the server and keeps the form open.
        assertTrue(server.table("artist_applications").isEmpty());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.verify_code)).setText(code);
        form.findViewById(R.id.submit).performClick();
        StandIn.waitFor(() -> !server.table("artist_applications").isEmpty());
        JsonObject sent = server.table("artist_applications").get(0);
        assertEquals("李雷", sent.get("truename").getAsString());
        // The chosen style ids are sent as a single string.
        assertEquals("[1, 3]", sent.get("styles").getAsString());
        // The works field is a JSON array in a string and has to hold all five pictures.
        assertEquals(5, com.google.gson.JsonParser.parseString(sent.get("works").getAsString()).getAsJsonArray().size());
        // The id card is stored under a /privacy/ path.
        assertTrue(sent.get("identity_card_path").getAsString().contains("/privacy/idcard_"));
        StandIn.waitFor(form::isFinishing);
        assertEquals(ArtistAuthenticatingActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWorkDeletedBeforeTheDraftIsSavedIsNotRestored() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000091");
        ArtistCertificationActivity form = AccountSteps.next(StoreSession.tapArtist(server, -1), ArtistCertificationActivity.class);
        ViewGroup works = form.findViewById(R.id.works_flowLayout);
        works.getChildAt(works.getChildCount() - 1).performClick();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) paths.add(image(form, "work" + i + ".jpg"));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals(3, works.getChildCount()); // two works and the add tile
        // Deleting the first work leaves one work plus the add tile before the draft is saved.
        works.getChildAt(0).findViewById(R.id.activity_item_ivDelete).performClick();
        form.findViewById(R.id.btn_draft).performClick();
        assertTrue(form.isFinishing());

        ArtistCertificationActivity again = AccountSteps.next(StoreSession.tapArtist(server, -1), ArtistCertificationActivity.class);
        // The reopened form restores the draft without the deleted work.
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.works_flowLayout)).getChildCount()); // one work and the add tile
    }
}
