package com.obdedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server paths of sign-in, the user and the journals: text-message codes, sign-in (phone or third party) and sign-up,
 * the signed-in user's info, profile, tags and phone binding; the user's journals ("events":
 * create, edit, read, list, delete to the trash, publish); orders for paid resources ("orders", always
 * left unpaid); the client log; STS for uploads and the uploaded files (kept in s.files). Users are rows of table "users" (id, mobile, nickname, gender,
 * token, ...); a sign-in hands out a new token.
 */
public class RoutesApi {

    static final String USER_FIELDS_KEPT = "id,token,mobile,new_user,create_time";

    public static void register(StandInServer s) {
        s.route("GET", "v1/verifycodes", c -> {
            String mobile = c.need("mobile");
            s.newSmsCode(mobile);
            JsonObject data = new JsonObject();
            data.addProperty("expire", 60);
            data.addProperty("new_user", s.find("users", "mobile", mobile) == null);
            return data;
        });
        s.route("POST", "v1/user/third_login", c -> {
            String type = c.need("type");
            JsonObject user;
            if ("mobile".equals(type)) {
                String mobile = c.need("mobile");
                if (!s.useSmsCode(mobile, c.need("verify_code"))) {
                    throw new StandInServer.Fail(6, "验证码错误");
                }
                user = s.find("users", "mobile", mobile);
                if (user == null) {
                    user = newUser(s, c);
                    user.addProperty("mobile", mobile);
                    user.addProperty("area_code", c.param("area_code"));
                }
            } else {
                String idField = type + "_id";
                String thirdId = c.need("id");
                user = s.find("users", idField, thirdId);
                if (user == null) {
                    user = newUser(s, c);
                    user.addProperty(idField, thirdId);
                    for (String f : new String[]{"nickname", "thumb", "gender", "location", "description"}) {
                        if (c.param(f) != null) user.addProperty(f, c.param(f));
                    }
                    user.addProperty(type + "_binding", 1);
                }
            }
            user.addProperty("token", s.newToken());
            user.addProperty("last_login_time", now());
            JsonObject answer = user.deepCopy();
            user.addProperty("new_user", false);
            return answer;
        });
        s.route("GET", "v1/user/info", c -> c.requireUser());
        s.route("GET", "v1/user/event/info/{id}", c -> {
            JsonObject user = publicView(s.find("users", "id", c.path("id")));
            user.addProperty("event_count", String.valueOf(s.where("events", "uid", c.path("id")).size()));
            return user;
        });
        s.route("PUT", "v1/user/{id}", c -> {
            JsonObject user = own(c);
            JsonObject fields = c.form();
            for (String kept : USER_FIELDS_KEPT.split(",")) fields.remove(kept);
            // personal tags come as a list of ids of the tag catalog (RoutesAccount's "user_tags")
            if (fields.has("tags")) fields.add("tags", RoutesAccount.tagsOf(s, fields.get("tags").getAsString()));
            for (String f : fields.keySet()) user.add(f, fields.get(f));
            user.addProperty("update_time", now());
            return user;
        });
        s.route("PUT", "v1/user/{id}/tag", c -> {
            JsonObject user = own(c);
            JsonArray tags = new JsonArray();
            for (JsonElement e : JsonParser.parseString(c.need("tags")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject tag = new JsonObject();
                tag.add("id", in.get("tag_id"));
                tag.add("name", in.get("tag_name"));
                tag.add("image", in.get("tag_image"));
                tags.add(tag);
            }
            user.add("tags", tags);
            user.addProperty("update_time", now());
            return null;
        });
        s.route("POST", "v1/user/{id}/mobile", c -> {
            JsonObject user = own(c);
            String mobile = c.need("mobile");
            if (!s.useSmsCode(mobile, c.need("verify_code"))) {
                throw new StandInServer.Fail(6, "验证码错误");
            }
            JsonObject holder = s.find("users", "mobile", mobile);
            if (holder != null && holder != user) {
                throw new StandInServer.Fail(7, "该手机号已绑定其他账号");
            }
            user.addProperty("mobile", mobile);
            user.addProperty("update_time", now());
            return null;
        });
        registerEvents(s);
    }

    static void registerEvents(StandInServer s) {
        s.route("POST", "v1/event", c -> {
            JsonObject user = c.requireUser();
            JsonObject event = c.form();
            String id = String.valueOf(s.nextId());
            // whole addresses at the resource host (this server), as a resource host gives them
            String resPath = s.baseUrl() + "user/" + user.get("id").getAsString() + "/event/" + id + "/";
            event.addProperty("event_id", id);
            event.add("uid", user.get("id"));
            event.addProperty("res_path", resPath);
            event.addProperty("json_url", resPath + "data.json");
            event.addProperty("image_url", resPath + "cover.jpg");
            event.addProperty("version", 1);
            event.addProperty("create_time", now());
            event.addProperty("update_time", now());
            s.table("events").add(event);
            return event;
        });
        s.route("GET", "v1/event/{id}", c -> RoutesTrend.journalView(s, c, event(s, c.path("id"))));
        s.route("PUT", "v1/event/{id}", c -> {
            JsonObject event = ownEvent(s, c, c.path("id"));
            JsonObject fields = c.form();
            for (String kept : "event_id,uid,res_path,create_time".split(",")) fields.remove(kept);
            for (String f : fields.keySet()) event.add(f, fields.get(f));
            if (fields.has("version")) { // a version's journal and picture are where the app uploads them
                String files = event.get("res_path").getAsString() + c.path("id") + "_v" + fields.get("version").getAsString();
                event.addProperty("json_url", files + ".json");
                event.addProperty("image_url", files + ".jpg");
            }
            event.addProperty("update_time", now());
            return event;
        });
        // a deleted journal goes to the trash ("deleted": true), which RoutesSchedule serves
        s.route("DELETE", "v1/event/{id}", c -> {
            ownEvent(s, c, c.path("id")).addProperty("deleted", true);
            return null;
        });
        StandInServer.Handler list = c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : s.where("events", "uid", c.requireUser().get("id").getAsString())) {
                if (!e.has("deleted") || !e.get("deleted").getAsBoolean()) rows.add(e);
            }
            return c.page(rows);
        };
        s.route("GET", "v1/user/event/list", list);
        s.route("GET", "v1/user/events", list);
        s.route("POST", "api/event/{id}/release", c -> {
            ownEvent(s, c, c.path("id")).addProperty("public", 1);
            return null;
        });
        s.route("POST", "v1/users/{id}/orders", c -> {
            own(c);
            if ("coin".equals(c.param("pay_type"))) return RoutesEditor.coinOrder(s, c);
            JsonObject order = c.form();
            String id = String.valueOf(s.nextId());
            order.addProperty("order_id", id);
            order.addProperty("uid", c.path("id"));
            order.addProperty("status", "unpaid");
            order.addProperty("create_time", now());
            s.table("orders").add(order);
            JsonObject pay = new JsonObject();
            pay.addProperty("order_id", id);
            pay.addProperty("alipay", "order_id=" + id + "&purpose=" + c.param("purpose"));
            pay.addProperty("mch_id", "stand-in");
            pay.addProperty("prepay_id", id);
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("nonce_str", s.newToken());
            return pay.toString();
        });
        // uploads: the STS answer points the OSS SDK at this server, by name (the SDK needs a
        // Host header set up for an address); StandInServer keeps the objects
        s.route("GET", "v1/sts2/ram", c -> {
            c.requireUser();
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", "STS.stand-in");
            credentials.addProperty("AccessKeySecret", s.newToken());
            credentials.addProperty("SecurityToken", s.newToken());
            credentials.addProperty("Expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
                    .format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
            JsonObject token = new JsonObject();
            token.add("Credentials", credentials);
            JsonObject data = new JsonObject();
            data.addProperty("host", s.baseUrl().replace("127.0.0.1", "localhost").replaceAll("/$", ""));
            data.addProperty("bucket", "oss");
            data.add("token", token);
            return data;
        });
        StandInServer.Handler file = c -> {
            StandInServer.Raw f = s.files.get(c.path("**"));
            return f != null ? f : new StandInServer.Raw(404, new byte[0], "text/plain");
        };
        s.route("HEAD", "oss/{**}", file);
        s.route("GET", "oss/{**}", file);
        s.route("POST", "log", c -> {
            s.table("logs").add(c.form());
            return null;
        });
    }

    static JsonObject event(StandInServer s, String id) {
        JsonObject event = s.find("events", "event_id", id);
        if (event == null) throw new StandInServer.Fail(404, "手帐不存在");
        return event;
    }

    static JsonObject ownEvent(StandInServer s, StandInServer.Call c, String id) {
        JsonObject user = c.requireUser();
        JsonObject event = event(s, id);
        if (!event.get("uid").getAsString().equals(user.get("id").getAsString())) {
            throw new StandInServer.Fail(403, "不是你的手帐");
        }
        return event;
    }

    private static JsonObject newUser(StandInServer s, StandInServer.Call c) {
        JsonObject user = new JsonObject();
        int id = s.nextId();
        user.addProperty("id", id);
        user.addProperty("nickname", "user" + id);
        user.addProperty("gender", "none");
        user.addProperty("new_user", true);
        user.addProperty("create_time", now());
        user.addProperty("update_time", now());
        s.table("users").add(user);
        return user;
    }

    /** The signed-in user, who must be the one the path names (error 3 / 403 otherwise). */
    static JsonObject own(StandInServer.Call c) {
        JsonObject user = c.requireUser();
        if (!user.get("id").getAsString().equals(c.path("id"))) {
            throw new StandInServer.Fail(403, "不是你的账号");
        }
        return user;
    }

    static JsonObject publicView(JsonObject user) {
        if (user == null) throw new StandInServer.Fail(404, "用户不存在");
        JsonObject v = user.deepCopy();
        v.remove("token");
        v.remove("mobile");
        return v;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
