/*
 * Checks friend matching for Weibo contacts. Two users sign up with sina ids 5001 and 5003, and
 * the second is marked not to be found through Weibo. A third user then signs in with wx. A JSON
 * page of three Weibo users is parsed into WeiBoUserList and uploaded with UploadContactList of
 * type 1. The result must list only Ann as joined and the other two as people to invite.
 */
package com.obdedex.com.share;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.friend.api.UploadContactList;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.util.WeiBoUserList;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job: my Weibo followers and friends, as the Weibo friends screen hands them on, are matched with the users who signed up with Weibo. */
@RunWith(RobolectricTestRunner.class)
public class WeiboFriendsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weiboFriendsWhoSignedUpAreFoundAndTheOthersInvited() throws Exception {
        // Ann's returned JSON is kept so her id can be compared with the joined entry below.
        JsonObject ann = StandIn.signIn(server, "sina", "5001");
        ApiManager.getUserSession().logout();
        // Although 5003 has signed up, the test expects it among the invites because sina_find is
        // set to 0 on this user's JSON.
        StandIn.signIn(server, "sina", "5003").addProperty("sina_find", "0"); // Cy is not to be found through Weibo
        ApiManager.getUserSession().logout();
        StandIn.signIn(server, "wx", "wx-fan");
        // a page of Weibo's answer, as the screen's loader reads it
        WeiBoUserList page = GsonProvider.getGson().fromJson("{\"users\":[{\"id\":5001,\"name\":\"Ann\"},{\"id\":5002,\"name\":\"Bo\"},"
                + "{\"id\":5003,\"name\":\"Cy\"}],\"next_cursor\":0}", WeiBoUserList.class);
        UploadContactList upload = new UploadContactList();
        upload.setType(1);
        upload.setContacts(page.getUsers());
        // onError is empty, so a failed upload shows up only as the wait below never seeing a
        // result.
        AddressFriendList[] found = new AddressFriendList[1];
        upload.load(new BaseLoader.ResultCallback<AddressFriendList>() {
            public void onSuccess(AddressFriendList data) {
                found[0] = data;
            }

            public void onError(int errorCode, String errorMessage) {
            }
        });
        StandIn.waitFor(() -> found[0] != null);
        assertEquals(1, found[0].getJoined().size());
        assertEquals(ann.get("id").getAsInt(), found[0].getJoined().get(0).getUid());
        // Bo never signed up and Cy opted out, which makes two invites.
        assertEquals(2, found[0].getInvite().size());
    }
}
