package com.obdedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server paths of the account, profile, settings and friends. Tables:
 * "friend_requests" (id, uid = sender, to_uid, words, status 0 waiting / 1 accepted / 2 declined),
 * "friends" (uid = owner, friend_uid and the friend's public fields; RoutesHome lists them),
 * "user_tags" (id, name, image: the tag catalog), "recharge_settings" (id, money, gold,
 * show_money), "recharges" (orders, always left unpaid), "notices" (id, uid, title, type, url,
 * templates [...], read), "user_templates" (uid, event fields), "console_accounts" (username,
 * password) and "console_resources" (status, template fields) of the review console. A user's school, third-party ids
 * and bindings are kept on the "users" row.
 */
public class RoutesAccount {

    static final String[] THIRD_TYPES = {"wx", "qq", "sina", "facebook"};

    public static void register(StandInServer s) {
        registerFriends(s);
        // the personal-tag cloud: the whole answer is read, its data is the catalog
        s.route("GET", "api/user_tag", c -> new ArrayList<>(s.table("user_tags")));
        s.route("GET", "v1/tags/user", c -> c.page(s.table("user_tags")));
        s.route("POST", "api/user/{uid}/school", c -> {
            JsonObject user = own(c);
            JsonObject school = new JsonObject();
            school.addProperty("school_type", c.intParam("school_type", 0));
            school.addProperty("school_name", c.need("school_name"));
            school.addProperty("school_time", c.param("school_time"));
            if (c.param("major") != null) school.addProperty("major", c.param("major"));
            JsonArray schools = new JsonArray();
            schools.add(school);
            if (user.has("school") && user.get("school").isJsonArray()) schools.addAll(user.getAsJsonArray("school"));
            user.add("school", schools);
            user.addProperty("update_time", RoutesApi.now());
            return null;
        });
        s.route("POST", "v1/user/{uid}/third_binding", c -> {
            JsonObject user = own(c);
            String type = c.need("type");
            String id = c.need("id");
            JsonObject holder = s.find("users", type + "_id", id);
            if (holder != null && holder != user) throw new StandInServer.Fail(1010, "该账号已属于其他用户");
            user.addProperty(type + "_id", id);
            user.addProperty(type + "_binding", 1);
            return null;
        });
        s.route("POST", "v1/user/{uid}/third_unbinding", c -> {
            JsonObject user = own(c);
            String type = c.param("type");
            if (!known(type) || !user.has(type + "_binding")) throw new StandInServer.Fail(1, "没有这种绑定");
            user.remove(type + "_id");
            user.addProperty(type + "_binding", 0);
            return null;
        });
        // the journals of the account a third-party id (type, id) belongs to, else the signed-in
        // user's: a binding that conflicts with another account copies its journals from here
        s.route("GET", "v1/events", c -> {
            JsonObject owner = c.param("type") == null ? c.requireUser() : s.find("users", c.param("type") + "_id", c.need("id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : owner == null ? new ArrayList<JsonObject>() : s.where("events", "uid", str(owner, "id"))) {
                if (!"true".equals(str(e, "deleted"))) rows.add(e);
            }
            return c.page(rows);
        });
        s.route("GET", "v1/recharge/setting", c -> new ArrayList<>(s.table("recharge_settings")));
        s.route("POST", "v1/recharge/{id}", c -> {
            JsonObject user = c.requireUser();
            if (s.find("recharge_settings", "id", c.path("id")) == null) throw new StandInServer.Fail(404, "充值项不存在");
            JsonObject order = new JsonObject();
            String id = String.valueOf(s.nextId());
            order.addProperty("order_id", id);
            order.add("uid", user.get("id"));
            order.addProperty("recharge_id", c.path("id"));
            order.addProperty("pay_source", c.param("pay_source"));
            order.addProperty("status", "unpaid");
            s.table("recharges").add(order);
            return "order_id=" + id + "&purpose=recharge";
        });
        // system notices of the signed-in user; reading one marks it read, its detail lists its templates
        s.route("GET", "v1/newnotify/system", c -> c.page(s.where("notices", "uid", c.requireUser().get("id").getAsString())));
        s.route("POST", "v1/notify/{id}", c -> {
            notice(s, c).addProperty("read", true);
            return null;
        });
        s.route("GET", "v1/notify/{id}", c -> {
            JsonObject n = notice(s, c);
            List<JsonObject> templates = new ArrayList<>();
            if (n.has("templates")) for (JsonElement e : n.getAsJsonArray("templates")) templates.add(e.getAsJsonObject());
            return c.page(templates);
        });
        s.route("GET", "v1/user/collects", c -> {
            String uid = c.requireUser().get("id").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject like : s.where("comment_likes", "uid", uid)) {
                String target = like.get("target").getAsString();
                JsonObject event = target.startsWith("collect:") ? s.find("events", "event_id", target.substring(8)) : null;
                if (event != null) rows.add(RoutesTrend.withLikes(s, event));
            }
            return c.page(rows);
        });
        // the template review console (artist-console build): its own sign-in (a refused one answers
        // 401), then the resources of one review status in pages from 1 ({data, current_page, last_page})
        s.route("POST", "v1/login", c -> {
            JsonObject account = s.find("console_accounts", "username", c.need("username"));
            if (account != null && str(account, "password").equals(c.param("password"))) return null;
            return new StandInServer.Raw(401, "{\"message\":\"用户名或密码错误\"}".getBytes("UTF-8"), "application/json");
        });
        s.route("GET", "v1/resource", c -> {
            List<JsonObject> rows = s.where("console_resources", "status", c.need("status"));
            int per = c.intParam("per_page", 20), page = Math.max(1, c.intParam("page", 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) list.add(rows.get(i));
            JsonObject data = new JsonObject();
            data.add("data", list);
            data.addProperty("current_page", page);
            data.addProperty("last_page", Math.max(1, (rows.size() + per - 1) / per));
            return data;
        });
        s.route("GET", "v1/user/templates", c -> c.page(RoutesTrend.withLikes(s, s.where("user_templates", "uid", c.requireUser().get("id").getAsString()))));
    }

    static void registerFriends(StandInServer s) {
        s.route("GET", "api/friends/request_list", c -> {
            String me = c.requireUser().get("id").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : s.table("friend_requests")) {
                boolean toMe = me.equals(str(r, "to_uid"));
                if (toMe || me.equals(str(r, "uid"))) {
                    JsonObject row = r.deepCopy();
                    copyPublic(s.find("users", "id", toMe ? str(r, "uid") : str(r, "to_uid")), row);
                    mine.add(row);
                }
            }
            return c.page(mine).get("list");
        });
        s.route("POST", "api/friends/add", c -> {
            JsonObject me = c.requireUser();
            JsonObject other = s.find("users", "id", c.need("uid"));
            if (other == null || other == me) throw new StandInServer.Fail(404, "用户不存在");
            JsonObject request = new JsonObject();
            request.addProperty("id", s.nextId());
            request.add("uid", me.get("id"));
            request.add("to_uid", other.get("id"));
            request.addProperty("words", c.param("words"));
            request.addProperty("status", 0);
            request.addProperty("create_time", RoutesApi.now());
            s.table("friend_requests").add(request);
            // a user who answers requests by himself (privacy setting friend_autores) accepts at once
            if ("1".equals(str(other, "friend_autores")) || "true".equals(str(other, "friend_autores"))) accept(s, request);
            return ret(request.get("status").getAsInt());
        });
        s.route("POST", "api/friends/deal", c -> {
            String me = c.requireUser().get("id").getAsString();
            JsonObject request = s.find("friend_requests", "id", c.need("id"));
            if (request == null || !me.equals(str(request, "to_uid"))) throw new StandInServer.Fail(404, "请求不存在");
            int result = c.intParam("result", 0);
            if (result == 1) {
                accept(s, request);
            } else if (result == 2) {
                request.addProperty("status", 2);
            } else {
                throw new StandInServer.Fail(1, "处理结果只能是 1 或 2");
            }
            return ret(result);
        });
        // the phone's contacts (type 0, by mobile) or Weibo friends (type 1, by Weibo id): who is here already
        s.route("POST", "api/friends/upload", c -> {
            JsonObject me = c.requireUser();
            boolean weibo = c.intParam("type", 0) == 1;
            JsonArray joined = new JsonArray();
            JsonArray invite = new JsonArray();
            for (JsonElement e : JsonParser.parseString(c.need("data")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("name", in.get("name"));
                JsonObject user;
                if (weibo) {
                    user = s.find("users", "sina_id", str(in, "sina_id"));
                    if (user != null && "0".equals(str(user, "sina_find"))) user = null;
                } else {
                    out.add("mobile", in.get("mobile"));
                    user = s.find("users", "mobile", str(in, "mobile"));
                    if (user != null && "0".equals(str(user, "address_book_find"))) user = null;
                }
                if (user == null || user == me) {
                    if (user == null) invite.add(out);
                    continue;
                }
                copyPublic(user, out);
                out.add("uid", user.get("id"));
                out.addProperty("friendStatus", friendStatus(s, me, user));
                joined.add(out);
            }
            JsonObject data = new JsonObject();
            data.add("joined", joined);
            data.add("invite", invite);
            return data;
        });
    }

    /** 1 = friends, 2 = a request is waiting, 3 = can be added. */
    static int friendStatus(StandInServer s, JsonObject me, JsonObject other) {
        String a = str(me, "id"), b = str(other, "id");
        for (JsonObject f : s.where("friends", "uid", a)) {
            if (b.equals(str(f, "friend_uid"))) return 1;
        }
        for (JsonObject r : s.table("friend_requests")) {
            if ("0".equals(str(r, "status")) && (a.equals(str(r, "uid")) && b.equals(str(r, "to_uid")) || b.equals(str(r, "uid")) && a.equals(str(r, "to_uid")))) {
                return 2;
            }
        }
        return 3;
    }

    static void accept(StandInServer s, JsonObject request) {
        request.addProperty("status", 1);
        JsonObject a = s.find("users", "id", str(request, "uid"));
        JsonObject b = s.find("users", "id", str(request, "to_uid"));
        s.table("friends").add(friendRow(a, b));
        s.table("friends").add(friendRow(b, a));
    }

    static JsonObject friendRow(JsonObject owner, JsonObject friend) {
        JsonObject row = new JsonObject();
        copyPublic(friend, row);
        row.add("uid", owner.get("id"));
        row.add("friend_uid", friend.get("id"));
        return row;
    }

    static void copyPublic(JsonObject user, JsonObject into) {
        if (user == null) return;
        for (String f : new String[]{"nickname", "thumb", "gender", "age", "location", "isArtist"}) {
            if (user.has(f)) into.add(f, user.get(f));
        }
    }

    /** The catalog tags whose ids a list like "[3, 7]" names. */
    static JsonArray tagsOf(StandInServer s, String ids) {
        JsonArray tags = new JsonArray();
        for (JsonElement id : JsonParser.parseString(ids).getAsJsonArray()) {
            JsonObject tag = s.find("user_tags", "id", id.getAsString());
            if (tag != null) tags.add(tag);
        }
        return tags;
    }

    static JsonObject ret(int ret) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        return o;
    }

    static JsonObject notice(StandInServer s, StandInServer.Call c) {
        JsonObject n = s.find("notices", "id", c.path("id"));
        if (n == null || !str(n, "uid").equals(str(c.requireUser(), "id"))) throw new StandInServer.Fail(404, "通知不存在");
        return n;
    }

    /** The signed-in user, who must be the one the path's {uid} names. */
    static JsonObject own(StandInServer.Call c) {
        JsonObject user = c.requireUser();
        if (!str(user, "id").equals(c.path("uid"))) throw new StandInServer.Fail(403, "不是你的账号");
        return user;
    }

    static boolean known(String type) {
        for (String t : THIRD_TYPES) if (t.equals(type)) return true;
        return false;
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
