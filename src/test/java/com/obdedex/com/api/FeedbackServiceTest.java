/*
 * Posts one log record through FeedbackService and checks the row the StandInServer stores:
 * platform android, the signed-in user's id, and content ending with the given text. The test
 * polls the logs table until that single record arrives.
 */
package com.obdedex.com.api;

import com.google.gson.JsonObject;
import com.obdedex.com.api.service.FeedbackService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A client log record is posted to the app's server with the device and the user. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackServiceTest {

    @Test
    public void aLogRecordReachesTheServer() throws Exception {
        StandInServer server = StandIn.start();
        int uid = StandIn.signIn(server, "13300008888").getId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", "upload step 2 failed");
        // The record holds only a content entry; the platform and user id checked below are added
        // on the way to the server.
        new FeedbackService().postFeedback(params, null);
        StandIn.waitFor(() -> server.table("logs").size() == 1);

        JsonObject log = server.table("logs").get(0);
        assertEquals("android", log.get("platform_type").getAsString());
        assertEquals(String.valueOf(uid), log.get("user_id").getAsString());
        // endsWith, not equals: the stored content may carry more text before the message.
        assertTrue(log.get("content").getAsString().endsWith("upload step 2 failed"));
        server.stop();
    }
}
