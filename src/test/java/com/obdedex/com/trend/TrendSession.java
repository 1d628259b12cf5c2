package com.obdedex.com.trend;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

/** Signs in through the app's own sign-in against the server stand-in (feed tests). */
public final class TrendSession {

    private TrendSession() {
    }

    public static JsonObject signIn(StandInServer server, String wxId) throws Exception {
        UserService.getInstance().login2("wx", wxId, null, null);
        StandIn.waitFor(() -> ApiManager.getUserSession().isLoggedIn());
        return server.find("users", "id", ApiManager.getUserSession().getUid());
    }

    /** A trend of the user on the server, as a posted one is kept. */
    public static JsonObject trend(StandInServer server, JsonObject author, String id, String title) {
        JsonObject t = new JsonObject();
        t.addProperty("trendId", id);
        t.addProperty("eventId", id);
        t.addProperty("eventTitle", title);
        t.addProperty("type", "text");
        t.addProperty("uid", author.get("id").getAsInt());
        t.addProperty("use_num", 0);
        server.table("trends").add(t);
        return t;
    }
}
