package com.obdedex.com.store;

import com.google.gson.JsonObject;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

/** Signs in through the app's own third-party sign-in against the server stand-in (P9 tests). */
public final class P9Session {

    private P9Session() {
    }

    /** Signs in as a WeChat user and returns the server's row of that user. */
    public static JsonObject signIn(StandInServer server, String wxId) throws Exception {
        UserService.getInstance().login2("wx", wxId, null, null);
        StandIn.waitFor(() -> ApiManager.getUserSession().isLoggedIn());
        return server.find("users", "id", ApiManager.getUserSession().getUid());
    }

    /** A store resource row: a template or a font with a price in cents. */
    public static JsonObject res(StandInServer server, String resId, String kind, String name, int price) {
        JsonObject r = new JsonObject();
        r.addProperty("res_id", resId);
        r.addProperty("kind", kind);
        r.addProperty("name", name);
        r.addProperty("price", price);
        r.addProperty("status", 0);
        server.table("store_res").add(r);
        return r;
    }
}
