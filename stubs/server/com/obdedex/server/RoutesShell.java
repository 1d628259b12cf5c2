package com.obdedex.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in paths of the app shell: the templates recommended to the signed-in user, which the
 * create-project dialog lists (table "recommends"), and the update config that the update check
 * reads (the last row of table "app_updates", as the raw JSON file the app's UpdateHelper parses).
 * The other configs of the resource host (the splash, Home's campaign entrance, the World tab's
 * pages and buttons) and the default book cover are files the server keeps (s.files, at their paths
 * under common/), served as any kept file is.
 */
public class RoutesShell {

    public static void register(StandInServer s) {
        s.route("GET", "v1/user/recommends", c -> {
            c.requireUser();
            return c.page(s.table("recommends"));
        });
        s.route("GET", "app/update.json", c -> {
            List<JsonObject> rows = s.table("app_updates");
            JsonObject last;
            synchronized (rows) {
                last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            }
            if (last == null) {
                return new StandInServer.Raw(404, new byte[0], "application/json");
            }
            return new StandInServer.Raw(200, last.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        });
    }
}
