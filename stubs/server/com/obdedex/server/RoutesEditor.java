package com.obdedex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server paths of the editor core: the editor's resource catalogue, as
 * PubResManager reads it (with is_buyed for the signed-in user), and paid resources bought with
 * coins (coinOrder, reached through RoutesApi's orders path; bought ones are rows of RoutesStore's "purchases").
 *
 * Tables: "res_cates" (a category: cate_id, name, type, sub_type), "editor_res" (a resource:
 * res_id, cate_id, type, sub_type, name, price, source [urls], styles {..}, preview), "res_collects"
 * (uid, res_id: stickers a user collected; they form category -1). Resource files themselves are
 * uploaded files (s.files), served at {baseUrl}oss/{key}.
 */
public class RoutesEditor {

    /** The resource kinds of the editor (the "template" kind is RoutesStore's). */
    static final String[] TYPES = {"background", "stick", "font", "brush", "card", "photoframe"};

    public static void register(StandInServer s) {
        s.route("GET", "v1/new_editor/res_cate/{type}", c -> c.page(s.where("res_cates", "type", c.path("type"))));
        for (final String type : TYPES) {
            s.route("GET", "v1/new_editor/res/" + type + "/{cateId}", c -> {
                String cateId = c.path("cateId");
                String subType = c.param("sub_type");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject r : s.where("editor_res", "type", type)) {
                    // category 0 is every category (the card picker asks for all cards at once)
                    boolean inCate = "-1".equals(cateId) ? collected(s, c, r) : "0".equals(cateId) || cateId.equals(str(r, "cate_id"));
                    if (inCate && (subType == null || subType.equals(str(r, "sub_type")))) {
                        rows.add(RoutesStore.withBought(s, c, r));
                    }
                }
                return c.page(rows);
            });
        }
        // A sticker collected or given up by the signed-in user; answers true once done.
        s.route("POST", "api/res/{resId}/collected", c -> {
            JsonObject me = c.requireUser();
            String resId = c.path("resId");
            List<JsonObject> collects = s.table("res_collects");
            synchronized (collects) {
                collects.removeIf(r -> resId.equals(str(r, "res_id")) && str(me, "id").equals(str(r, "uid")));
                if (c.intParam("status", 0) == 1) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", str(me, "id"));
                    row.addProperty("res_id", resId);
                    collects.add(row);
                }
            }
            return true; // the change is made: the app reads true as success either way
        });
    }

    /**
     * An editor resource bought with coins (an order of RoutesApi's orders path with pay_type "coin"): the
     * price is taken from the user's gold_count at once, so the order comes back paid; error 8 when
     * the coins fall short.
     */
    static String coinOrder(StandInServer s, StandInServer.Call c) {
        JsonObject user = c.requireUser();
        String resId = c.need("pay_data").replaceAll("[\\[\\]\" ]", "");
        JsonObject r = s.find("editor_res", "res_id", resId);
        if (r == null) throw new StandInServer.Fail(404, "资源不存在");
        if (RoutesStore.isBought(s, user, resId)) throw new StandInServer.Fail(403, "用户已购买");
        synchronized (user) {
            int gold = user.has("gold_count") ? user.get("gold_count").getAsInt() : 0;
            int price = r.has("price") ? r.get("price").getAsInt() : 0;
            if (gold < price) throw new StandInServer.Fail(8, "余额不足");
            user.addProperty("gold_count", gold - price);
        }
        JsonObject p = new JsonObject();
        p.addProperty("uid", str(user, "id"));
        p.addProperty("res_id", resId);
        s.table("purchases").add(p);
        return "order_id=" + s.nextId() + "&purpose=buy_res&status=paid";
    }

    private static boolean collected(StandInServer s, StandInServer.Call c, JsonObject res) {
        JsonObject me = c.user();
        if (me == null) return false;
        for (JsonObject r : s.where("res_collects", "res_id", str(res, "res_id"))) {
            if (str(me, "id").equals(str(r, "uid"))) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
