/*
 * Robolectric tests of the friend features against a StandInServer. setUp seeds two extra users,
 * adds a pending friend request from the first of them to the signed-in user, and opens
 * FriendListActivity from the Mine tab. Tests add rows to the server tables, drive the list's
 * entries, and check both the screens and the tables. Two ContentProvider subclasses serve fixed
 * address books. A test registers one under the contacts authority after granting READ_CONTACTS,
 * and only then opens the address-book screen.
 */
package com.obdedex.com.friend;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.friend.view.AddressBookListActivity;
import com.obdedex.com.friend.view.FriendListActivity;
import com.obdedex.com.friend.view.NewAddFriendActivity;
import com.obdedex.com.friend.view.SearchFriendsActivity;
import com.obdedex.com.friend.view.WeiboFindFriendActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends from the Mine tab: the list, new friend requests, user search, contacts and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private StandInServer server;
    /**
     * The server id of the signed-in user; requests and friend rows are written with it as uid or
     * to_uid.
     */
    private int me;
    private FriendListActivity friends;

    /** The phone's address book: one contact who uses the app, one who doesn't. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Rows are built against whatever projection the caller asks for, so that projection must
         * have exactly two columns, name then number, or MatrixCursor.addRow throws. Selection and
         * sort are ignored, so every query returns the same two rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"Cara at work", "13800006003"});
            c.addRow(new Object[]{"Dan", "13700000000"});
            return c;
        }
        /**
         * The write methods do nothing; the provider only serves reads.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** An address book of twenty friends and, last, Cara, who is not one yet. */
    public static class FriendsThenCara extends Contacts {
        /**
         * Twenty rows, for i from 10 to 29, whose numbers end in i, followed by the one non-friend
         * last so that it sits below the first screen.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (int i = 10; i < 30; i++) {
                c.addRow(new Object[]{"Friend " + i, "139000060" + i});
            }
            c.addRow(new Object[]{"Cara at work", "13800006003"});
            return c;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Users go straight into the users table, with ids from nextId, before the sign-in.
        for (String[] u : new String[][]{{"13800006002", "Bob"}, {"13800006003", "Cara"}}) {
            JsonObject user = new JsonObject();
            user.addProperty("id", server.nextId());
            user.addProperty("mobile", u[0]);
            user.addProperty("nickname", u[1]);
            user.addProperty("gender", "male");
            server.table("users").add(user);
        }
        me = StandIn.signIn(server, "13800006001").getId();
        // The request runs from the first seeded user to the signed-in one, so it shows under the
        // list's new requests.
        JsonObject request = new JsonObject();
        request.addProperty("id", server.nextId());
        request.add("uid", AccountSteps.row(server, "13800006002").get("id"));
        request.addProperty("to_uid", me);
        request.addProperty("words", "Hi, I am Bob");
        request.addProperty("status", 0);
        server.table("friend_requests").add(request);
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_myFriend);
        friends = AccountSteps.next(home, FriendListActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUserAcceptsARequestAndBobBecomesAFriend() throws Exception {
        // Waits until the new-request marker is shown, a sign that the list has loaded the pending
        // request.
        StandIn.waitFor(() -> friends.findViewById(R.id.text_no_result_red_point).isShown());
        // A friend row is added on the server only, so the list opened later must get it from a
        // fresh fetch.
        JsonObject cara = new JsonObject();
        cara.addProperty("uid", me);
        cara.add("friend_uid", AccountSteps.row(server, "13800006003").get("id"));
        cara.addProperty("nickname", "Cara");
        cara.addProperty("gender", "female");
        server.table("friends").add(cara);
        friends.findViewById(R.id.layout_new_add).performClick();
        NewAddFriendActivity requests = AccountSteps.next(friends, NewAddFriendActivity.class);
        AccountSteps.waitShows(requests, "Hi, I am Bob");
        // The accept button is found by its label text.
        AccountSteps.find(requests, "同意").performClick();
        // Once the row shows the agree string, the request is handled, and the server should hold
        // two friend rows for the user.
        StandIn.waitFor(() -> AccountSteps.shows(requests.getWindow().getDecorView(), requests.getString(R.string.agree)));
        assertEquals(2, server.where("friends", "uid", me).size());
        // the friend list now shows Bob beside Cara
        friends.finish();
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_myFriend);
        FriendListActivity again = AccountSteps.next(home, FriendListActivity.class);
        AccountSteps.waitShows(again, "Bob");
        AccountSteps.waitShows(again, "Cara");
    }

    @Test
    public void aRequestTheServerRefusesStaysOpenWithAnErrorToast() throws Exception {
        friends.findViewById(R.id.layout_new_add).performClick();
        NewAddFriendActivity requests = AccountSteps.next(friends, NewAddFriendActivity.class);
        AccountSteps.waitShows(requests, "Hi, I am Bob");
        // Emptying the requests table makes the accept call fail. The row must then keep its
        // button, and no friend row may appear.
        server.table("friend_requests").clear(); // Bob withdrew it meanwhile: the server answers error 404
        AccountSteps.find(requests, "同意").performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(requests.getString(R.string.text_req_error)));
        assertTrue(AccountSteps.find(requests, "同意").isShown());
        assertTrue(server.where("friends", "uid", me).isEmpty());
    }

    @Test
    public void theUserSearchesForAUser() throws Exception {
        friends.findViewById(R.id.layout_search_friend).performClick();
        SearchFriendsActivity search = AccountSteps.next(friends, SearchFriendsActivity.class);
        JsonObject carl = new JsonObject();
        carl.addProperty("id", server.nextId());
        carl.addProperty("nickname", "Carl");
        carl.addProperty("gender", "male");
        server.table("users").add(carl);
        EditText box = search.findViewById(R.id.edit_search);
        // an empty box asks nothing
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(server.calls().contains("GET api/users"));
        box.setText("Car");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView list = search.findViewById(R.id.list_find_mori);
        // Footer views are subtracted so that only result rows count; two of the seeded nicknames
        // contain the query.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        AccountSteps.waitShows(search, "Cara");
        AccountSteps.waitShows(search, "Carl");
        // A query that matches nobody shows the no-result layout.
        box.setText("Zed");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.waitFor(() -> search.findViewById(R.id.layout_no_result).isShown());
    }

    @Test
    public void theUserFindsAContactAndSendsAFriendRequest() throws Exception {
        // Both the permission and the provider must be in place before the address-book screen
        // opens and reads contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        friends.findViewById(R.id.layout_address).performClick();
        AddressBookListActivity book = AccountSteps.next(friends, AddressBookListActivity.class);
        AccountSteps.waitShows(book, "Cara at work");
        AccountSteps.waitShows(book, "Dan");
        ((Button) AccountSteps.find(book, "添加")).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edit_word) != null);
        EditText words = ShadowDialog.getLatestDialog().findViewById(R.id.edit_word);
        // An empty message disables the add button, and setting text enables it again.
        words.setText("");
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).isEnabled());
        words.setText("Hello Cara");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast(book.getString(R.string.send_req_success)));
        // The request is looked up by its words. It must run from the signed-in user to the
        // contact's account id, and both ids are compared as strings.
        JsonObject sent = server.find("friend_requests", "words", "Hello Cara");
        assertEquals(String.valueOf(me), sent.get("uid").getAsString());
        assertEquals(AccountSteps.row(server, "13800006003").get("id").getAsString(), sent.get("to_uid").getAsString());
    }

    @Test
    public void aContactBelowManyFriendsCanBeAddedAfterScrolling() throws Exception {
        // Twenty users, each already a friend of the signed-in user, with numbers matching the
        // rows of FriendsThenCara.
        for (int i = 10; i < 30; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("id", server.nextId());
            user.addProperty("mobile", "139000060" + i);
            user.addProperty("nickname", "Friend " + i);
            user.addProperty("gender", "male");
            server.table("users").add(user);
            JsonObject friend = new JsonObject();
            friend.addProperty("uid", me);
            friend.add("friend_uid", user.get("id"));
            friend.add("nickname", user.get("nickname"));
            friend.addProperty("gender", "male");
            server.table("friends").add(friend);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(FriendsThenCara.class, "com.android.contacts");
        friends.findViewById(R.id.layout_address).performClick();
        AddressBookListActivity book = AccountSteps.next(friends, AddressBookListActivity.class);
        AccountSteps.waitShows(book, "Friend 10");
        ListView list = book.findViewById(R.id.list_address_friend);
        // scrolled down to Cara, past the twenty friends, whose add buttons are hidden
        for (int i = 0; i < 40 && !AccountSteps.shows(book.getWindow().getDecorView(), "Cara at work"); i++) {
            list.scrollListBy(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once scrolled into view, the last contact still has an add button.
        assertTrue(AccountSteps.find(book, "添加") != null);
    }

    @Test
    public void withoutWeiboAuthorizationTheWeiboListCloses() throws Exception {
        friends.findViewById(R.id.layout_sina).performClick();
        WeiboFindFriendActivity weibo = AccountSteps.next(friends, WeiboFindFriendActivity.class);
        // Without authorization the activity finishes on its own, and no request is written.
        StandIn.waitFor(weibo::isFinishing);
        assertTrue(server.where("friend_requests", "uid", me).isEmpty());
    }
}
