/*
 * Tests the linked-account rows of AccountManagerActivity against a StandInServer. setUp marks the
 * signed-in row as QQ-bound on the server and refreshes the session until the client sees it. It
 * then opens the manager from the Mine tab. row finds a linked-account row by its title text. One
 * test unbinds QQ and has WeChat authorization refused. The other calls ThirdPartyBinder directly
 * with a WeChat id held by another seeded user, accepts the journal-copy offer, then repeats the
 * bind to see no second offer.
 */
package com.obdedex.com.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.project.ThirdPartyBinder;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Account management from the Mine tab: linked sign-in accounts (the sign-in SDK stand-in refuses every authorization). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindingTest {
    private static final String PHONE = "13800004101";
    private StandInServer server;
    private AccountManagerActivity manager;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, PHONE);
        JsonObject me = AccountSteps.row(server, PHONE);
        me.addProperty("qq_id", "q-1");
        me.addProperty("qq_binding", 1);
        ApiManager.getUserSession().refreshUser();
        // The server-side change reaches the client only through refreshUser, so the test waits
        // for it before opening the screen that reads the binding.
        StandIn.waitFor(() -> ApiManager.getUserSession().getCurrentUser().getQq_binding() == 1);
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.layout_admin);
        manager = AccountSteps.next(home, AccountManagerActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of the other accounts whose title is the given one. */
    private View row(int titleRes) {
        // Each child's account_title text is compared with the resolved string. When nothing
        // matches, the test fails with that title.
        ViewGroup rows = manager.findViewById(R.id.content_other_account);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.account_title);
            if (manager.getString(titleRes).equals(title.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + manager.getString(titleRes));
    }

    @Test
    public void aBoundQqIsUnboundAndWeChatAuthorizationIsRefused() throws Exception {
        row(R.string.text_qq_bind).performClick();
        // button2 of the dialog the QQ row opened carries on with the unbind.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(manager.getString(R.string.text_unbind_success)));
        assertEquals(0, AccountSteps.row(server, PHONE).get("qq_binding").getAsInt());
        // The QQ row's status text then reads the unbind label.
        assertEquals(manager.getString(R.string.text_unbind), ((TextView) row(R.string.text_qq_bind).findViewById(R.id.text_bind)).getText().toString());

        row(R.string.text_weixin_bind).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(manager.getString(R.string.msg_auth_failed)));
        // A missing wx_binding key counts as 0, so either way the refused authorization left
        // WeChat unbound.
        assertEquals(0, AccountSteps.row(server, PHONE).has("wx_binding") ? AccountSteps.row(server, PHONE).get("wx_binding").getAsInt() : 0);
    }

    /**
     * The sign-in stand-in refuses every authorization, so the WeChat id it would hand on goes to
     * the binder here; the server finds it bound to another account, whose journals are copied.
     */
    @Test
    public void aWeChatIdOfAnotherAccountOffersToCopyItsJournals() throws Exception {
        JsonObject other = new JsonObject();
        other.addProperty("id", server.nextId());
        other.addProperty("wx_id", "wx-ben");
        // This second user holds the WeChat id that the binder is given below.
        server.table("users").add(other);
        for (String title : new String[]{"Trip", "Diary"}) {
            JsonObject journal = new JsonObject();
            // Two journals with fresh ids belong to that user, giving the copy something to move.
            journal.addProperty("event_id", String.valueOf(server.nextId()));
            journal.add("uid", other.get("id"));
            journal.addProperty("title", title);
            server.table("events").add(journal);
        }
        String me = AccountSteps.row(server, PHONE).get("id").getAsString();
        // The signed-in user's numeric id is passed, with null and 0 as the last two arguments.
        // The wait then expects the dialog with the copy-now text.
        new ThirdPartyBinder(manager).bindThirdParty("wx", "wx-ben", Integer.parseInt(me), null, 0);
        StandIn.waitFor(() -> AccountSteps.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), manager.getString(R.string.text_copy_now)));
        // Two button2 clicks, each on the newest dialog, go through the copy offer and its
        // follow-up before the copy runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(manager.getString(R.string.text_event_copy_success)));
        List<JsonObject> mine = server.where("events", "uid", me);
        // The copies keep seeding order: the first is Trip, and the second's copied_id is the
        // event_id of the other user's second journal.
        assertEquals(2, mine.size());
        assertEquals("Trip", mine.get(0).get("title").getAsString());
        assertEquals(server.where("events", "uid", other.get("id").getAsString()).get(1).get("event_id"), mine.get(1).get("copied_id"));
        // the move is recorded as done: the same conflict offers no second copy
        String record = "user/" + me + "/opus_move_info/wx_wx-ben.json";
        // The record path joins this user's id with the platform and the WeChat id. Its body must
        // contain "done":true before the bind is tried again.
        StandIn.waitFor(() -> server.files.containsKey(record) && new String(server.files.get(record).body).contains("\"done\":true"));
        new ThirdPartyBinder(manager).bindThirdParty("wx", "wx-ben", Integer.parseInt(me), null, 0);
        // The repeat ends in the no-journal message instead of a new offer, and the user still has
        // exactly two journals.
        StandIn.waitFor(() -> AccountSteps.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), manager.getString(R.string.text_binding_failed_no_event_desc)));
        assertEquals(2, server.where("events", "uid", me).size());
    }
}
