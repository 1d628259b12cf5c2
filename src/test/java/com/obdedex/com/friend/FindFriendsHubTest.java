/*
 * Robolectric test of the find-friends hub, reached from the friend list's add button. setUp signs
 * in, writes a user_page value on the account row, refreshes the session, and waits until the
 * user's page is known, because the invite text is expected to carry it. The test then checks that
 * the invite starts an ACTION_SEND intent containing that page, and that the search entry opens
 * SearchFriendsActivity.
 */
package com.obdedex.com.friend;

import android.content.Intent;

import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.friend.view.FindFriendActivty;
import com.obdedex.com.friend.view.FriendListActivity;
import com.obdedex.com.friend.view.SearchFriendsActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find-friends hub, from the friend list's add button: invite over WeChat (the share stand-in), search. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsHubTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800006101");
        // The server row changes first and refreshUser pulls the change in. The wait ends only
        // once the session's user has a non-null page.
        AccountSteps.row(server, "13800006101").addProperty("user_page", server.baseUrl() + "trends/me");
        ApiManager.getUserSession().refreshUser();
        StandIn.waitFor(() -> ApiManager.getUserSession().getUser().getUserPage() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHubInvitesOverWeChatWithMyPageAndOpensTheSearch() throws Exception {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_myFriend);
        FriendListActivity friends = AccountSteps.next(home, FriendListActivity.class);
        friends.findViewById(R.id.image_add_friend).performClick();
        FindFriendActivty hub = AccountSteps.next(friends, FindFriendActivty.class);

        hub.findViewById(R.id.layout_weixin).performClick();
        // The send intent may be started after the click returns, so the test waits until one is
        // queued before taking it.
        StandIn.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent invite = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The invite text doubles as the assertion message, so a failure shows what the invite
        // actually said.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT), invite.getStringExtra(Intent.EXTRA_TEXT).contains("trends/me"));

        hub.findViewById(R.id.layout_search_friend).performClick();
        AccountSteps.next(hub, SearchFriendsActivity.class);
    }
}
