package com.obdedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in server paths of the store, the artist centre, print and the square: the template and font store (categories, lists, details,
 * purchases), the artist centre (account, withdrawals, works, styles and prices), print orders and
 * the square. Tables: "store_cates" (cate_id, cate_name, kind "template"/"font"), "store_res"
 * (a template or font: res_id, name, price in cents, cate_id, kind, uid of its author, ...),
 * "purchases" (uid, res_id), "artists" (id, earning, balance in cents, alipay...), "withdrawals",
 * "artist_styles", "res_styles", "res_prices", "print_goods" (id, data), "print_orders",
 * "square_hot", "square_topics", "square_works". Payment is a stand-in: a pay order is made, nothing
 * is ever paid, so only free resources can be had here.
 */
public class RoutesStore {

    public static void register(final StandInServer s) {
        // ---- store
        s.route("GET", "v1/store/{kind}/cates", c -> c.page(s.where("store_cates", "kind", c.path("kind"))));
        s.route("GET", "v1/store/{kind}/cates/{cateId}", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : s.where("store_res", "cate_id", c.path("cateId"))) {
                if (c.path("kind").equals(str(r, "kind"))) rows.add(withBought(s, c, r));
            }
            return c.page(rows);
        });
        s.route("GET", "v1/res/{resId}", c -> {
            JsonObject r = s.find("store_res", "res_id", c.path("resId"));
            if (r == null) throw new StandInServer.Fail(404, "资源不存在");
            return withBought(s, c, r);
        });
        s.route("GET", "v1/res/{resId}/include", c -> {
            JsonObject r = s.find("store_res", "res_id", c.path("resId"));
            JsonArray fonts = new JsonArray();
            if (r != null && r.has("font_ids")) {
                for (JsonElement id : r.getAsJsonArray("font_ids")) {
                    JsonObject f = s.find("store_res", "res_id", id.getAsString());
                    if (f != null) fonts.add(withBought(s, c, f));
                }
            }
            JsonObject data = new JsonObject();
            data.add("font", fonts);
            return data;
        });
        s.route("GET", "v1/users/{uid}/buyed/{kind}", c -> pageOrAll(c, bought(s, own(c), c.path("kind"))));
        s.route("DELETE", "api/user/{uid}/buyed/{kind}", c -> {
            JsonObject user = own(c);
            String ids = c.need("buy_ids");
            for (String id : ids.replaceAll("[\\[\\]\" ]", "").split(",")) {
                for (JsonObject p : s.where("purchases", "res_id", id)) {
                    if (str(p, "uid").equals(str(user, "id"))) s.table("purchases").remove(p);
                }
            }
            return true;
        });
        s.route("POST", "v1/users/{uid}/free_payment", c -> {
            JsonObject user = own(c);
            JsonObject r = s.find("store_res", "res_id", c.need("pay_data"));
            if (r == null) throw new StandInServer.Fail(404, "资源不存在");
            if (isBought(s, user, str(r, "res_id"))) throw new StandInServer.Fail(403, "用户已购买");
            if (r.has("price") && r.get("price").getAsInt() > 0) throw new StandInServer.Fail(7, "未支付");
            JsonObject p = new JsonObject();
            p.addProperty("uid", str(user, "id"));
            p.addProperty("res_id", str(r, "res_id"));
            s.table("purchases").add(p);
            return "ok";
        });
        // The editor's template list ("my templates"): the templates the user bought and the user's
        // own, all of them when per_page is -1; none for a signed-out user.
        s.route("GET", "v1/new_editor/res/template/{cateId}", c -> {
            List<JsonObject> rows = new ArrayList<>();
            String subType = c.param("sub_type");
            JsonObject user = c.user();
            for (JsonObject r : s.where("store_res", "kind", "template")) {
                boolean mine = user != null && (isBought(s, user, str(r, "res_id")) || str(user, "id").equals(str(r, "uid")));
                if (mine && (subType == null || !r.has("sub_type") || subType.equals(str(r, "sub_type")))) {
                    rows.add(withBought(s, c, r));
                }
            }
            return pageOrAll(c, rows);
        });

        // ---- artist centre
        s.route("GET", "artistIntroduce", c -> new StandInServer.Raw(200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>成为画师</title></head><body><h1>成为画师</h1><p>上传你设计的手帐模板，审核通过后在商店出售，收益可提现。</p>"
                + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        s.route("GET", "v1/artist_style", c -> c.page(s.table("artist_styles")));
        s.route("GET", "v1/res_style", c -> {
            JsonObject group = new JsonObject();
            group.add("styles", array(s.where("res_styles", "group", "style")));
            group.add("categorys", array(s.where("res_styles", "group", "category")));
            JsonObject data = new JsonObject();
            data.add("list", group);
            return data;
        });
        s.route("GET", "v1/res_price", c -> array(s.table("res_prices")));
        s.route("POST", "v1/artists/{uid}", c -> {
            JsonObject user = own(c);
            if (!s.useSmsCode(c.need("mobile"), c.need("verify_code"))) throw new StandInServer.Fail(6, "验证码错误");
            JsonObject row = c.form();
            row.addProperty("id", str(user, "id"));
            s.table("artist_applications").add(row);
            user.addProperty("is_artist", 1);
            return row;
        });
        s.route("GET", "v1/artists/{uid}", c -> artist(s, c.path("uid")));
        s.route("POST", "v1/artists/{uid}/withdraw", c -> {
            JsonObject user = own(c);
            JsonObject a = artist(s, str(user, "id"));
            int money = c.intParam("money", 0);
            if (money <= 0) throw new StandInServer.Fail(1, "请填写金额");
            if (money > a.get("balance").getAsInt()) throw new StandInServer.Fail(8, "余额不足");
            a.addProperty("balance", a.get("balance").getAsInt() - money);
            JsonObject w = new JsonObject();
            w.addProperty("id", s.nextId());
            w.addProperty("uid", str(user, "id"));
            w.addProperty("money", money);
            w.addProperty("alipay_account", c.param("alipay_account"));
            w.addProperty("status", 0);
            w.addProperty("create_time", RoutesApi.now());
            s.table("withdrawals").add(0, w);
            return w;
        });
        s.route("GET", "v1/artists/{uid}/withdraw", c -> c.page(s.where("withdrawals", "uid", str(own(c), "id"))));
        // An artist's works: one status (2 on sale, 1 in review, 0 draft) a page, or all three
        // groups when no status is asked for.
        s.route("GET", "v1/artists/{uid}/res", c -> {
            String status = c.param("status");
            if (status != null) return c.page(s.where("store_res", "uid", c.path("uid")).stream()
                    .filter(r -> status.equals(str(r, "status"))).collect(java.util.stream.Collectors.toList()));
            JsonObject data = new JsonObject();
            String[] groups = {"draft", "verify", "saled"};
            for (int st = 0; st < groups.length; st++) {
                JsonArray list = new JsonArray();
                for (JsonObject r : s.where("store_res", "uid", c.path("uid"))) {
                    if (String.valueOf(st).equals(str(r, "status"))) list.add(r);
                }
                data.addProperty(groups[st] + "_count", list.size());
                data.add(groups[st] + "_list", list);
            }
            return data;
        });
        s.route("PUT", "v1/artists/{uid}/res/{resId}", c -> {
            JsonObject user = own(c);
            JsonObject fields = c.form();
            // "price" names a row of res_prices; the work keeps that row's money (cents) and its id
            String priceId = fields.has("price") ? fields.remove("price").getAsString() : "";
            JsonObject price = priceId.isEmpty() ? null : s.find("res_prices", "id", priceId);
            if (!priceId.isEmpty() && price == null) throw new StandInServer.Fail(404, "价格不存在");
            JsonObject r = s.find("store_res", "res_id", c.path("resId"));
            if (r == null) {
                r = new JsonObject();
                r.addProperty("res_id", c.path("resId"));
                r.addProperty("kind", "template");
                s.table("store_res").add(r);
            }
            for (String f : fields.keySet()) r.add(f, fields.get(f));
            // categorys and styles come as id lists, tags as [{"name":..}], all as text: kept as the
            // lists of {id, name} that the store and artist lists read
            for (String f : new String[]{"categorys", "styles", "tags"}) {
                if (!str(fields, f).startsWith("[")) continue;
                JsonArray list = new JsonArray();
                for (JsonElement e : JsonParser.parseString(str(fields, f)).getAsJsonArray()) {
                    JsonObject type = e.isJsonObject() ? e.getAsJsonObject() : s.find("res_styles", "id", e.getAsString());
                    if (type != null) list.add(type);
                }
                r.add(f, list);
            }
            if (price != null) {
                r.addProperty("price", price.get("money").getAsInt());
                r.addProperty("price_id", str(price, "id"));
            }
            r.addProperty("uid", str(user, "id"));
            r.addProperty("status", c.intParam("status", 1));
            return r;
        });
        s.route("DELETE", "v1/artists/{uid}/res/{resId}", c -> {
            JsonObject user = own(c);
            JsonObject r = s.find("store_res", "res_id", c.path("resId"));
            if (r == null || !str(user, "id").equals(str(r, "uid"))) throw new StandInServer.Fail(404, "资源不存在");
            s.table("store_res").remove(r);
            return null;
        });

        // ---- print
        // the picture on the last page of every printed book: a plain placeholder, one light grey sheet
        s.route("GET", "common/print/book_last_page.jpg", c -> {
            java.awt.image.BufferedImage sheet = new java.awt.image.BufferedImage(64, 114, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < sheet.getHeight(); y++) {
                for (int x = 0; x < sheet.getWidth(); x++) sheet.setRGB(x, y, 0xEEEEEE);
            }
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(sheet, "jpg", jpeg);
            return new StandInServer.Raw(200, jpeg.toByteArray(), "image/jpeg");
        });
        s.route("GET", "api/print/res/{goodsId}", c -> {
            JsonObject g = s.find("print_goods", "id", c.path("goodsId"));
            if (g == null) throw new StandInServer.Fail(404, "商品不存在");
            return g;
        });
        s.route("POST", "api/print/create", c -> {
            JsonObject user = c.requireUser();
            JsonObject o = c.form();
            for (String f : new String[]{"res_id", "amount", "name", "phone", "address"}) c.need(f);
            // the goods item the order names gives its title, cover and the page option's text
            JsonObject item = goodsItem(s, c.param("res_id"));
            if (item == null) throw new StandInServer.Fail(404, "商品不存在");
            o.addProperty("title", str(item, "title"));
            o.addProperty("cover_name", str(item, "cover_name"));
            o.addProperty("cover_preview", str(item, "cover_preview"));
            JsonArray ids = list(item, "page_num_id"), texts = list(item, "page_num_des");
            for (int i = 0; i < ids.size() && i < texts.size(); i++) {
                if (ids.get(i).getAsString().equals(c.param("page_num_id"))) o.addProperty("page_num_des", texts.get(i).getAsString());
            }
            o.addProperty("order_id", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            o.addProperty("uid", str(user, "id"));
            o.addProperty("status", 1);
            o.addProperty("create_time", RoutesApi.now());
            s.table("print_orders").add(0, o);
            return o;
        });
        s.route("POST", "api/print/pay", c -> {
            JsonObject o = order(s, c);
            return "pay-" + str(o, "order_id") + "-" + c.need("pay_type");
        });
        s.route("GET", "api/print/list", c -> {
            List<JsonObject> mine = s.where("print_orders", "uid", str(c.requireUser(), "id"));
            int page = Math.max(1, c.intParam("page_num", 1)), per = c.intParam("per_page", 20);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * per; i < Math.min(mine.size(), page * per); i++) list.add(mine.get(i));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("page_number", page);
            data.addProperty("total", mine.size());
            return data;
        });
        s.route("GET", "api/print/order/{orderId}", c -> {
            JsonObject o = s.find("print_orders", "order_id", c.path("orderId"));
            if (o == null || !str(o, "uid").equals(str(c.requireUser(), "id"))) throw new StandInServer.Fail(404, "订单不存在");
            return o;
        });
        s.route("POST", "api/print/order/cancel", c -> status(order(s, c), 1, 5));
        s.route("POST", "api/print/order/conform", c -> status(order(s, c), 3, 4));

        // ---- square
        s.route("GET", "v1/square/hot", c -> c.page(RoutesTrend.withLikes(s, s.table("square_hot"))));
        s.route("GET", "v1/square/activity/topics", c -> c.page(s.table("square_topics")));
        s.route("GET", "v1/square/activity/{topicId}", c -> c.page(RoutesTrend.withLikes(s, s.where("square_works", "topic_id", c.path("topicId")))));
    }

    /** One page of the rows, or all of them when per_page is negative (the app asks -1 for "all"). */
    static JsonObject pageOrAll(StandInServer.Call c, List<JsonObject> rows) {
        if (c.intParam("per_page", 20) >= 0) return c.page(rows);
        JsonObject data = new JsonObject();
        data.add("list", array(rows));
        data.addProperty("page_number", 0);
        data.addProperty("total", rows.size());
        return data;
    }

    static String str(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }

    static JsonObject own(StandInServer.Call c) {
        JsonObject user = c.requireUser();
        if (c.path("uid") != null && !c.path("uid").equals(str(user, "id"))) throw new StandInServer.Fail(3, "未登录");
        return user;
    }

    static boolean isBought(StandInServer s, JsonObject user, String resId) {
        for (JsonObject p : s.where("purchases", "res_id", resId)) {
            if (str(p, "uid").equals(str(user, "id"))) return true;
        }
        return false;
    }

    static List<JsonObject> bought(StandInServer s, JsonObject user, String kind) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : s.where("purchases", "uid", str(user, "id"))) {
            JsonObject r = s.find("store_res", "res_id", str(p, "res_id"));
            if (r != null && kind.equals(str(r, "kind"))) {
                JsonObject copy = r.deepCopy();
                copy.addProperty("is_buyed", true);
                rows.add(copy);
            }
        }
        return rows;
    }

    static JsonObject withBought(StandInServer s, StandInServer.Call c, JsonObject r) {
        JsonObject copy = r.deepCopy();
        JsonObject user = c.user();
        copy.addProperty("is_buyed", user != null && isBought(s, user, str(r, "res_id")));
        return copy;
    }

    static JsonObject artist(StandInServer s, String uid) {
        JsonObject a = s.find("artists", "id", uid);
        if (a == null) throw new StandInServer.Fail(404, "不是画师");
        return a;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    /** A goods item's list field, kept as a list or as its JSON text ("[1,2]"); empty when missing. */
    static JsonArray list(JsonObject item, String f) {
        JsonElement e = item.get(f);
        if (e == null || e.isJsonNull()) return new JsonArray();
        return e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    /** The item of a stored print_goods row (its "data" list) with that id, or null. */
    static JsonObject goodsItem(StandInServer s, String itemId) {
        for (JsonObject g : new ArrayList<>(s.table("print_goods"))) {
            for (JsonElement item : g.getAsJsonArray("data")) {
                if (str(item.getAsJsonObject(), "id").equals(itemId)) return item.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject order(StandInServer s, StandInServer.Call c) {
        JsonObject o = s.find("print_orders", "order_id", c.need("order_id"));
        if (o == null || !str(o, "uid").equals(str(c.requireUser(), "id"))) throw new StandInServer.Fail(404, "订单不存在");
        return o;
    }

    /** Moves an order from one status to the next, or refuses. */
    static String status(JsonObject o, int from, int to) {
        if (o.get("status").getAsInt() != from) throw new StandInServer.Fail(9, "订单状态不允许");
        o.addProperty("status", to);
        return "ok";
    }
}
