package com.obdedex.server;

import com.google.gson.JsonObject;

/**
 * Server stand-in paths that the web pages' jobs call (see StandInServer for how routes work).
 * Trends live in the table "trends" that RoutesTrend fills (trendId, uid, privacy ...).
 */
public class RoutesWeb {

    public static void register(final StandInServer s) {
        // who can see a posted trend: privacy 0 = everyone, 1 = friends, 2 = only me; owner only
        s.route("PUT", "api/trend/{trendId}", c -> {
            JsonObject user = c.requireUser();
            JsonObject trend = s.find("trends", "trendId", c.path("trendId"));
            if (trend == null) throw new StandInServer.Fail(404, "动态不存在");
            if (trend.get("uid").getAsInt() != user.get("id").getAsInt()) throw new StandInServer.Fail(403, "不是你的动态");
            int privacy = c.intParam("privacy", -1);
            if (privacy < 0 || privacy > 2) throw new StandInServer.Fail(1, "隐私设置只能是 0、1 或 2");
            trend.addProperty("privacy", privacy);
            return trend;
        });
    }
}
