/*
 * Exercises HotDetailActivity, the store's detail screen, against a StandInServer started for each
 * test and filled through StoreSession.res before any screen opens. Each test opens the screen by
 * res id and taps its status button or a font row. It then checks what the screen shows (button
 * text, a fragment found by tag, a started activity, a permission request, a dialog) and what the
 * server stored in its purchases and events tables. Taps that need a user come after
 * StandIn.signIn.
 */
package com.obdedex.com.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obdedex.com.R;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.store.ui.HotDetailActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open a template by its id, get a free one, a paid one asks to pay, a bought one opens the
 * editor; get or buy the fonts a template uses. */
@RunWith(RobolectricTestRunner.class)
public class TemplateBuyTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HotDetailActivity open(String resId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotDetailActivity.class)
                .putExtra(HotDetailActivity.EXTRA_RES_ID, resId);
        HotDetailActivity a = Robolectric.buildActivity(HotDetailActivity.class, intent).setup().get();
        // The screen loads its resource asynchronously, so the wait accepts either outcome: a
        // deleted, sold-out or unknown id finishes the screen, and waiting only for the button
        // would run into waitFor's 10 second limit.
        StandIn.waitFor(() -> a.isFinishing() || a.findViewById(R.id.btn_status) != null);
        return a;
    }

    /**
     * Prices are in cents: t1 costs 0 and t2 costs 600. Claiming the free one writes a purchase
     * and turns the button to "use now". Tapping the paid one only shows the "buytemplate"
     * fragment, and the purchase count staying at 1 shows nothing was recorded before payment.
     */
    @Test
    public void freeTemplateIsClaimedAndPaidOneOpensPayment() throws Exception {
        StandIn.signIn(server, "13800000093");
        StoreSession.res(server, "t1", "template", "Spring diary", 0);
        StoreSession.res(server, "t2", "template", "Autumn diary", 600);

        HotDetailActivity free = open("t1");
        TextView button = free.findViewById(R.id.btn_status);
        assertEquals(free.getString(R.string.text_download_for_free), button.getText().toString());
        button.performClick();
        // The server row is awaited before the label, since the label changes only once the
        // claim's answer is handled on the main looper.
        StandIn.waitFor(() -> !server.table("purchases").isEmpty());
        StandIn.waitFor(() -> free.getString(R.string.text_use_now).equals(button.getText().toString()));
        assertEquals("t1", server.table("purchases").get(0).get("res_id").getAsString());

        HotDetailActivity paid = open("t2");
        ((TextView) paid.findViewById(R.id.btn_status)).performClick();
        // Runs the pending fragment transaction, without which findFragmentByTag finds no pay
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(paid.getSupportFragmentManager().findFragmentByTag("buytemplate"));
        assertEquals(1, server.table("purchases").size());
    }

    @Test
    public void aBoughtTemplateOpensTheEditorOnANewJournal() throws Exception {
        StandIn.signIn(server, "13800000094");
        // Both permissions are granted before the taps, so "use now" goes on to the editor;
        // without storage permission the same tap asks for it instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // json_url points at a file the server serves, a document with an empty pages array, which
        // the app fetches when the template is used.
        StoreSession.res(server, "t3", "template", "Winter diary", 0)
                .addProperty("json_url", server.baseUrl() + "tpl/t3.json");
        server.files.put("tpl/t3.json", new StandInServer.Raw(200, "{\"pages\":[]}".getBytes(), "application/json"));
        HotDetailActivity detail = open("t3");
        TextView button = detail.findViewById(R.id.btn_status);
        button.performClick();
        StandIn.waitFor(() -> detail.getString(R.string.text_use_now).equals(button.getText().toString()));
        // The first tap claimed the free template; this second tap uses it, which creates a
        // journal on the server (an events row with template_id t3) before EditorActivity is
        // started.
        button.performClick();
        StandIn.waitFor(() -> !server.table("events").isEmpty());
        assertEquals("t3", server.table("events").get(0).get("template_id").getAsString());
        StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(EditorActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Nobody signs in here. A status of -1, a status of -2 and an id with no row at all each end
     * with the screen finishing.
     */
    @Test
    public void deletedOrSoldOutTemplateClosesTheScreen() throws Exception {
        StoreSession.res(server, "gone", "template", "Old", 0).addProperty("status", -1);
        StoreSession.res(server, "sold", "template", "Sold", 300).addProperty("status", -2);
        assertTrue(open("gone").isFinishing());
        assertTrue(open("sold").isFinishing());
        Activity missing = open("nothing-here");
        assertTrue(missing.isFinishing());
    }

    /**
     * Only storage permission is missing here, so the second tap requests a permission with
     * request code 1.
     */
    @Test
    public void withoutStoragePermissionUseAsksForItOnAHotTemplate() throws Exception {
        StandIn.signIn(server, "13800000091");
        StoreSession.res(server, "t5", "template", "Rain diary", 0).addProperty("json_url", server.baseUrl() + "tpl/t5.json");
        server.files.put("tpl/t5.json", new StandInServer.Raw(200, "{\"pages\":[]}".getBytes(), "application/json"));
        HotDetailActivity detail = open("t5");
        TextView button = detail.findViewById(R.id.btn_status);
        button.performClick();
        StandIn.waitFor(() -> detail.getString(R.string.text_use_now).equals(button.getText().toString()));
        button.performClick();
        StandIn.waitFor(() -> shadowOf(detail).getLastRequestedPermission() != null);
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
    }

    /**
     * Returns the status view inside the row at the given position: callers click its parent to
     * tap the whole row, and read its text to see the font's state.
     */
    private static View fontRow(HotDetailActivity detail, int position) throws Exception {
        ListView list = detail.findViewById(R.id.detail_font_listview);
        StandIn.waitFor(() -> { // the list is filled 500 ms after the fonts arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() == 2;
        });
        // A ListView makes its child rows only during layout, so getChildAt would return null
        // without these two calls; 1080 by 2000 leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(position).findViewById(R.id.btn_material_status);
    }

    /**
     * Fonts f1 (free) and f2 (300 cents), both status 2, are listed by t6 through font_ids. Signed
     * out, a tap on a font row shows LoginDialog and writes nothing. Signed in, f1 is claimed and
     * f2 shows the "buyfont" fragment while purchases stay at 1.
     */
    @Test
    public void fontsOfATemplateAreClaimedOrBoughtAndSignedOutAsksToSignIn() throws Exception {
        StoreSession.res(server, "f1", "font", "Hand", 0).addProperty("status", 2);
        StoreSession.res(server, "f2", "font", "Brush", 300).addProperty("status", 2);
        JsonArray fonts = new JsonArray();
        fonts.add("f1");
        fonts.add("f2");
        StoreSession.res(server, "t6", "template", "Notes", 0).add("font_ids", fonts);

        ((View) fontRow(open("t6"), 0).getParent()).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(server.table("purchases").isEmpty());

        StandIn.signIn(server, "13800000092");
        HotDetailActivity detail = open("t6");
        ((View) fontRow(detail, 0).getParent()).performClick();
        StandIn.waitFor(() -> !server.table("purchases").isEmpty());
        assertEquals("f1", server.table("purchases").get(0).get("res_id").getAsString());
        // the app has its answer (the font downloads) before the next tap, whose pay dialog that answer would close
        StandIn.waitFor(() -> detail.getString(R.string.text_font_downloading).equals(((TextView) fontRow(detail, 0)).getText().toString()));
        ((View) fontRow(detail, 1).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("buyfont"));
        assertEquals(1, server.table("purchases").size());
    }
}
