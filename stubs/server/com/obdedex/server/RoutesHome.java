package com.obdedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in server paths that the home screen's four tabs ask for when they open: world and mine
 * (red-dot counts from the unread rows of "notices" by "uid" and "kind", and pending
 * "friend_requests" by "to_uid"; all 0 for a signed-out app) and mine (friends, table "friends" by
 * "uid"). The journals tab's books (api/user/{uid}/book) are in RoutesSchedule, the market tab's
 * categories (v1/store/{kind}/cates) in RoutesStore, the user's info in RoutesApi. The Routes files of
 * those areas add the creating paths, writing the same tables.
 */
public class RoutesHome {

    public static void register(StandInServer s) {
        s.route("GET", "api/message/reddot", c -> {
            JsonObject counts = new JsonObject();
            int total = 0;
            JsonObject me = c.user();
            for (JsonObject n : me == null ? new java.util.ArrayList<JsonObject>() : s.where("notices", "uid", me.get("id").getAsString())) {
                if (n.has("read") && n.get("read").getAsBoolean()) continue;
                String kind = n.has("kind") ? n.get("kind").getAsString() : "systemRedDotNum";
                counts.addProperty(kind, (counts.has(kind) ? counts.get(kind).getAsInt() : 0) + 1);
                total++;
            }
            counts.addProperty("total", total);
            return counts;
        });
        s.route("GET", "api/message/reddot/friend", c -> {
            int pending = c.user() == null ? 0 : pendingFriendRequests(s, c.user());
            JsonObject counts = new JsonObject();
            counts.addProperty("total", pending);
            counts.addProperty("newFriendRedDotNum", pending);
            return counts;
        });
        s.route("GET", "api/friends/friend_list", c -> {
            JsonObject me = c.requireUser();
            JsonArray list = new JsonArray();
            for (JsonObject f : s.where("friends", "uid", me.get("id").getAsString())) list.add(f);
            JsonObject data = new JsonObject();
            data.addProperty("newFriend", pendingFriendRequests(s, me));
            data.add("list", list);
            return data;
        });
    }

    static int pendingFriendRequests(StandInServer s, JsonObject me) {
        List<JsonObject> requests = s.where("friend_requests", "to_uid", me.get("id").getAsString());
        int n = 0;
        for (JsonObject r : requests) {
            if (!r.has("status") || r.get("status").getAsInt() == 0) n++;
        }
        return n;
    }
}
