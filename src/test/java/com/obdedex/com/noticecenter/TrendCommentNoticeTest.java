package com.obdedex.com.noticecenter;

import android.app.Activity;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.myevents.sharebook.ui.AcceptInvitationActivity;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.web.MoriWebViewActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.TrendSession;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the notice lists (Home → world tab → bell): comments on my trends (replies to me read "回复了我"), likes, shared-book messages (an invitation made in the app names the inviter). */
@RunWith(RobolectricTestRunner.class)
public class TrendCommentNoticeTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Seeds one comment notice for me from commenter 77; target_uid is my id when the comment
     * replies to me, and 0 otherwise.
     */
    private void notice(JsonObject me, String name, String content, boolean toMe) {
        JsonObject n = new JsonObject();
        n.addProperty("uid", me.get("id").getAsInt());
        n.addProperty("comment_uid", 77);
        n.addProperty("comment_name", name);
        n.addProperty("content", content);
        n.addProperty("target_uid", toMe ? me.get("id").getAsInt() : 0);
        n.addProperty("trend_content", "my trend");
        server.table("trend_comment_notices").add(n);
    }

    @Test
    public void listsCommentNoticesOfTheUser() throws Exception {
        JsonObject me = TrendSession.signIn(server, "wx-noticed");
        notice(me, "Ann", "nice page", false);
        // Bo's notice is the reply to me; as the second one seeded, it is expected at row 1 below.
        notice(me, "Bo", "thanks!", true);

        TrendCommentNoticeActivity a = Robolectric.buildActivity(TrendCommentNoticeActivity.class, open(R.id.notice_comments)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // Waiting until the count minus footers is 2 means both seeded notices have loaded.
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2); // the load-more footer is a row too
        // getView builds row 1 afresh from the adapter, so its text is read without scrolling the
        // list.
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.text_detail);
        assertEquals("回复了我：thanks!", second.getText().toString());
    }

    /** Home → world tab → bell → the given row of the notice centre: the intent it starts. */
    private static Intent open(int row) {
        // A fresh Home is built for each call, so the navigation always starts from the same tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_bar).findViewById(R.id.layout_world).performClick();
        // Idling lets the tab switch's posted work finish before the bell is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnNotice).performClick();
        // The notice centre is built from the intent Home recorded when the bell was clicked.
        NoticeNewActivity centre = Robolectric.buildActivity(NoticeNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        centre.findViewById(row).performClick();
        // Returns the intent the chosen row starts, or null if it starts none.
        return shadowOf(centre).getNextStartedActivity();
    }

    private static void tap(ListView list, int position) {
        // A freshly built row view is passed along with the position as the id, which is the form
        // item-click listeners receive.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsLikesAndOpensTheLikedTrend() throws Exception {
        JsonObject me = TrendSession.signIn(server, "wx-liked");
        for (String name : new String[]{"Ann", "Bo"}) {
            JsonObject n = new JsonObject();
            n.addProperty("uid", me.get("id").getAsInt());
            n.addProperty("nickname", name);
            // The trend id is built from the name's length: "Ann" gives "301" and "Bo" gives
            // "201".
            n.addProperty("trend_id", name.length() + "01");
            server.table("trend_like_notices").add(n);
        }
        TrendLikeNoticeActivity a = Robolectric.buildActivity(TrendLikeNoticeActivity.class, open(R.id.notice_likes)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // Row 1 is Bo's like, the second one seeded.
        assertEquals("Bo", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_name)).getText().toString());
        tap(list, 1);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(MoriWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Tapping Bo's row opens the web screen on trend 201, the id derived above.
        assertTrue(web.getStringExtra(MoriWebViewActivity.EXTRA_URL).contains("trend/201"));
    }

    private void shareNotice(JsonObject me, int type, int bookId, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("receiver", me.get("id").getAsInt());
        // receiver is the user the message is for.
        n.addProperty("uid", 77); // the one who acted
        n.addProperty("nickname", "Cy");
        n.addProperty("opType", type);
        n.addProperty("bookId", bookId);
        n.addProperty("str", text);
        n.addProperty("updateTime", "2026-12-01 10:00:00");
        // Each call adds one message, so its text is what the list's detail line shows.
        server.table("share_notices").add(n);
    }

    /** Cy invites Ann (a friend of hers) to her shared book "Family" from its invite screen; returns Cy's row, signed in as Ann. */
    private JsonObject invitedByCy() throws Exception {
        // Ann signs in first so that her user row exists before Cy links to her.
        JsonObject ann = TrendSession.signIn(server, "wx-invitee");
        ApiManager.getUserSession().logout();
        JsonObject cy = TrendSession.signIn(server, "wx-inviter");
        JsonObject friend = new JsonObject();
        friend.addProperty("uid", cy.get("id").getAsInt());
        friend.addProperty("friend_uid", ann.get("id").getAsInt());
        // A friend link from Cy to Ann makes the invite screen list exactly one friend.
        server.table("friends").add(friend);
        JsonObject row = new JsonObject();
        row.addProperty("book_id", 31);
        row.addProperty("uid", cy.get("id").getAsInt());
        row.addProperty("admin_uid", cy.get("id").getAsInt());
        row.addProperty("is_share_book", 1);
        row.addProperty("title", "Family");
        // Book 31 is a shared book owned and administered by Cy.
        server.table("books").add(row);
        JsonObject master = new JsonObject();
        master.addProperty("book_id", 31);
        master.addProperty("uid", cy.get("id").getAsInt());
        master.addProperty("status", 1);
        master.addProperty("is_master", 1);
        // Cy's own member row, accepted and marked as master, so the table reaches 2 rows once Ann
        // is invited.
        server.table("book_members").add(master);

        // A plain activity serves only to launch the invite screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The seeded row's JSON is parsed into a Book with the app's Gson and wrapped in a
        // ShareBook together with Cy's id.
        InvateMemberActivity.start(from, new ShareBook(GsonProvider.getGson().fromJson(row.toString(), Book.class), cy.get("id").getAsInt()));
        InvateMemberActivity invite = Robolectric.buildActivity(InvateMemberActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView friends = invite.findViewById(R.id.friendList);
        // The count comes from the wrapped adapter, so headers and footers are not counted.
        StandIn.waitFor(() -> own(friends).getCount() == 1);
        // Clicking the status view of the only friend sends Ann's invitation.
        own(friends).getView(0, null, friends).findViewById(R.id.statusView).performClick();
        // Two member rows: Cy as master plus Ann's pending invitation.
        StandIn.waitFor(() -> server.table("book_members").size() == 2);
        ApiManager.getUserSession().logout();
        TrendSession.signIn(server, "wx-invitee");
        // Ann is signed in again when the method returns, and Cy's row comes back so tests can
        // check his name.
        return cy;
    }

    @Test
    public void listsSharedBookMessagesAndOpensEach() throws Exception {
        JsonObject cy = invitedByCy();
        // The row of the user now signed in, which is Ann.
        JsonObject me = server.find("users", "id", ApiManager.getUserSession().getUid());
        shareNotice(me, 3, 32, "added a journal");
        // opType 3 is tied to book 32 and opType 9 to book 33; the taps below show what each one
        // opens.
        shareNotice(me, 9, 33, "removed you"); // no screen for a removal, only a word
        ShareBookNoticeActivity a = Robolectric.buildActivity(ShareBookNoticeActivity.class, open(R.id.notice_share_book)).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // Three rows: the invitation from invitedByCy plus the two seeded messages.
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        // Per this assertion, the journal message sits at row 1, between the invitation at row 0
        // and the removal at row 2.
        assertEquals("added a journal", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_detail)).getText().toString());

        tap(list, 0); // the invitation, opened with the one who invited
        // The accept screen is built from the intent the list started for row 0.
        AcceptInvitationActivity accept = Robolectric.buildActivity(AcceptInvitationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView inviter = accept.findViewById(R.id.tv_invite_name);
        StandIn.waitFor(() -> inviter.getText().length() > 0);
        // The inviter name shown equals Cy's nickname from his user row, so the invitation carries
        // Cy as the one who invited.
        assertEquals(cy.get("nickname").getAsString(), inviter.getText().toString());
        tap(list, 1);
        // Row 1, the journal message, opens MyNewEventActivity.
        assertEquals(MyNewEventActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Row 2 is the removal, which must open no journal screen.
        tap(list, 2);
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) { // (a WeChat sign-in may ask to bind a phone)
            assertNotEquals(MyNewEventActivity.class.getName(), i.getComponent().getClassName());
        }
        // The removal is reported only as a toast.
        assertEquals("你已被管理员移出了共享手帐本", ShadowToast.getTextOfLatestToast());
    }

    /** The list's own adapter (headers and footers left out). */
    private static ListAdapter own(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps a HeaderViewListAdapter; any other adapter is returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
