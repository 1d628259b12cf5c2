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
 * Stand-in server paths of the feed: trends (topics, posting, a trend's page with its likes,
 * comments, replies, comment likes, deletes and complaints, "use"), comments on published works,
 * share links and notices. Tables: "trend_tags" (id, title), "trends" (trendId, eventId, uid, ...),
 * "trend_likes" (trendId, uid), "trend_comments" (id, trendId, uid, content, ...),
 * "trend_child_comments" (id, pid, uid, content, targetUid, revertId, targetName, ...),
 * "comment_likes" (target, uid), "complain_reasons" (text), "complains", "work_comments"
 * (id, event_id, uid, content, status 1 = shown / -1 deleted, liked_count: the liked ones are the hot ones, ...), "report_reasons" (id, content), "reports",
 * "trend_comment_notices", "trend_like_notices", "share_notices" (receiver; uid, nickname, ...: the one who acted), "event_tags" (id, name);
 * the comment and like notices of works are RoutesHome's "notices" of kind commentRedDotNum and likedRedDotNum. A journal
 * (RoutesApi's "events") that was never posted as a moment is answered as one of its own.
 */
public class RoutesTrend {

    public static void register(final StandInServer s) {
        // ---- posting a trend
        s.route("GET", "api/trend_tag", c -> s.table("trend_tags"));
        s.route("POST", "api/trend", c -> {
            JsonObject user = c.requireUser();
            JsonObject t = c.form();
            String type = c.need("type");
            if ("text".equals(type) && empty(c.param("content"))) throw new StandInServer.Fail(1, "内容不能为空");
            String id = String.valueOf(s.nextId());
            t.addProperty("trendId", id);
            if (!t.has("event_id") || empty(str(t, "event_id"))) t.addProperty("eventId", id);
            else t.addProperty("eventId", str(t, "event_id"));
            if (t.has("event_title")) t.addProperty("eventTitle", str(t, "event_title"));
            if (t.has("image")) t.add("image", JsonParser.parseString(str(t, "image")));
            if (t.has("topic")) t.add("topic", JsonParser.parseString(str(t, "topic")));
            t.addProperty("uid", user.get("id").getAsInt());
            t.addProperty("createTime", now());
            t.addProperty("use_num", 0);
            s.table("trends").add(t);
            return t;
        });

        // ---- a trend's page: detail, likes, use
        s.route("GET", "event/{id}", c -> {
            JsonObject t = trend(s, c.path("id"));
            if (t == null) t = journalTrend(s, c.path("id"));
            JsonObject data = new JsonObject();
            data.addProperty("privacy", false);
            JsonArray trends = new JsonArray();
            JsonArray comments = new JsonArray();
            if (t != null) {
                trends.add(trendView(s, c, t));
                for (JsonObject cm : s.where("trend_comments", "trendId", str(t, "trendId"))) comments.add(commentView(s, c, cm));
            }
            data.add("trend", trends);
            data.add("commentList", comments);
            return data;
        });
        s.route("POST", "api/trend/{trendId}/liked", c -> toggleLike(s, c.requireUser(), "trend:" + existing(s, c.path("trendId"))));
        s.route("GET", "api/trend/{trendId}/liked", c -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject like : s.where("comment_likes", "target", "trend:" + c.path("trendId"))) {
                JsonObject u = s.find("users", "id", str(like, "uid"));
                if (u != null) users.add(author(u));
            }
            return c.page(users).get("list");
        });
        s.route("POST", "api/trend/{trendId}/used", c -> {
            JsonObject t = trend(s, c.path("trendId"));
            if (t == null) throw new StandInServer.Fail(404, "动态不存在");
            t.addProperty("use_num", t.get("use_num").getAsInt() + 1);
            return true;
        });

        // ---- comments and replies on a trend
        s.route("GET", "api/trend/{trendId}/comment", c ->
                listOf(c, s.where("trend_comments", "trendId", c.path("trendId")), cm -> commentView(s, c, cm)));
        s.route("POST", "api/trend/{trendId}/comment", c -> {
            JsonObject user = c.requireUser();
            existing(s, c.path("trendId"));
            JsonObject cm = newComment(s, user, c.need("content"));
            cm.addProperty("trendId", c.path("trendId"));
            cm.addProperty("childNum", 0);
            s.table("trend_comments").add(cm);
            return commentView(s, c, cm);
        });
        s.route("POST", "api/trend/{trendId}/comment/{cid}/child_comment", c -> {
            JsonObject user = c.requireUser();
            JsonObject parent = comment(s, c.path("cid"));
            JsonObject cc = newComment(s, user, c.need("content"));
            cc.addProperty("pid", str(parent, "id"));
            String revert = empty(c.param("revert_id")) ? str(parent, "id") : c.param("revert_id");
            cc.addProperty("revertId", revert);
            JsonObject target = revert.equals(str(parent, "id")) ? parent : s.find("trend_child_comments", "id", revert);
            if (target != null) {
                cc.addProperty("targetUid", str(target, "uid"));
                cc.addProperty("targetName", str(target, "nickname"));
            }
            s.table("trend_child_comments").add(cc);
            return commentView(s, c, cc);
        });
        s.route("GET", "api/comment/{cid}/child_comment", c ->
                listOf(c, s.where("trend_child_comments", "pid", c.path("cid")), cc -> commentView(s, c, cc)));
        s.route("POST", "api/trend/{trendId}/comment/{cid}/liked", c -> toggleLike(s, c.requireUser(), "comment:" + str(comment(s, c.path("cid")), "id")));
        s.route("POST", "api/comment/{cid}/child_comment/{ccid}/liked", c -> toggleLike(s, c.requireUser(), "comment:" + str(child(s, c.path("ccid")), "id")));
        s.route("DELETE", "api/event/{trendId}/comment/{cid}", c -> {
            JsonObject cm = own(c, comment(s, c.path("cid")));
            s.table("trend_comments").remove(cm);
            for (JsonObject cc : s.where("trend_child_comments", "pid", str(cm, "id"))) s.table("trend_child_comments").remove(cc);
            return true;
        });
        s.route("DELETE", "api/event/{trendId}/comment/{cid}/child_comment/{ccid}", c -> {
            s.table("trend_child_comments").remove(own(c, child(s, c.path("ccid"))));
            return true;
        });
        s.route("GET", "api/complain", c -> {
            List<String> reasons = new ArrayList<>();
            for (JsonObject r : s.table("complain_reasons")) reasons.add(str(r, "text"));
            return reasons;
        });
        s.route("POST", "api/trend/{trendId}/comment/{cid}/complain", c -> complain(s, c, str(comment(s, c.path("cid")), "id")));
        s.route("POST", "api/trend/{trendId}/comment/{cid}/child_comment/{ccid}/complain", c -> complain(s, c, str(child(s, c.path("ccid")), "id")));

        // ---- comments on a published work (the comment screen)
        s.route("GET", "v1/events/{eventId}/hotcomments", c -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject cm : s.where("work_comments", "event_id", c.path("eventId"))) {
                if ("1".equals(str(cm, "status")) && cm.has("liked_count") && cm.get("liked_count").getAsInt() > 0) hot.add(cm);
            }
            hot.sort((a, b) -> b.get("liked_count").getAsInt() - a.get("liked_count").getAsInt());
            return c.page(hot);
        });
        s.route("GET", "v1/events/{eventId}/comments", c -> c.page(s.where("work_comments", "event_id", c.path("eventId"))));
        s.route("POST", "v1/users/{uid}/events/{eventId}/comments", c -> {
            JsonObject user = self(c);
            JsonObject cm = new JsonObject();
            cm.addProperty("id", s.nextId());
            cm.addProperty("event_id", c.path("eventId"));
            cm.addProperty("uid", user.get("id").getAsInt());
            cm.addProperty("nickname", str(user, "nickname"));
            cm.addProperty("content", c.need("content"));
            if (!empty(c.param("parent_id"))) cm.addProperty("parent_id", c.param("parent_id"));
            cm.addProperty("liked_count", 0);
            cm.addProperty("status", 1);
            cm.addProperty("create_time", now());
            cm.addProperty("sort", s.where("work_comments", "event_id", c.path("eventId")).size());
            s.table("work_comments").add(cm);
            return cm;
        });
        s.route("POST", "v1/users/{uid}/events/{eventId}/comments/{commentId}/liked", c -> {
            JsonObject user = c.requireUser(); // the path's {uid} is the comment's author (CommentActions.likeComment)
            JsonObject cm = s.find("work_comments", "id", c.path("commentId"));
            if (cm == null) throw new StandInServer.Fail(404, "评论不存在");
            boolean liked = toggleLike(s, user, "work:" + c.path("commentId"));
            cm.addProperty("liked_count", cm.get("liked_count").getAsInt() + (liked ? 1 : -1));
            return liked;
        });
        s.route("DELETE", "v1/users/{uid}/comments/{commentId}", c -> {
            JsonObject user = self(c);
            JsonObject cm = s.find("work_comments", "id", c.path("commentId"));
            if (cm == null || !str(cm, "uid").equals(str(user, "id"))) throw new StandInServer.Fail(404, "不能删除这条评论");
            s.table("work_comments").remove(cm);
            return true;
        });
        s.route("GET", "v1/reports", c -> c.page(s.table("report_reasons")));
        s.route("POST", "v1/users/{uid}/reports", c -> {
            JsonObject r = c.form();
            r.addProperty("reporter", str(self(c), "id"));
            s.table("reports").add(r);
            return true;
        });

        // answers the work as GET v1/event/{id} does (the app copies it into the work it shows), with the collect fields
        s.route("POST", "v1/user/event/collect/{eventId}", c -> {
            JsonObject user = c.requireUser();
            JsonObject event = RoutesApi.event(s, c.path("eventId"));
            toggleLike(s, user, "collect:" + c.path("eventId"));
            JsonObject work = journalView(s, c, event);
            work.add("collected_count", work.get("total_liked")); // the same count of collects
            return work;
        });
        // deletes a template of the user's own (RoutesAccount's "user_templates", listed by GET v1/user/templates)
        s.route("DELETE", "v1/user/templates/{id}", c -> {
            String uid = str(c.requireUser(), "id");
            List<JsonObject> rows = s.where("user_templates", "event_id", c.path("id"));
            if (rows.isEmpty()) throw new StandInServer.Fail(404, "模板不存在");
            for (JsonObject t : rows) {
                if (str(t, "uid").equals(uid)) {
                    s.table("user_templates").remove(t);
                    return true;
                }
            }
            throw new StandInServer.Fail(403, "只能删除自己的模板");
        });

        s.route("GET", "v1/tags/event", c -> c.page(s.table("event_tags")));

        // ---- share links
        s.route("GET", "api/event/{eventId}/share", c -> shareLink(s, str(RoutesApi.event(s, c.path("eventId")), "event_id")));

        // ---- notices
        s.route("GET", "api/v1/message/comment", c -> c.page(s.where("trend_comment_notices", "uid", str(c.requireUser(), "id"))));
        s.route("GET", "api/v1/message/liked", c -> c.page(s.where("trend_like_notices", "uid", str(c.requireUser(), "id"))));
        s.route("GET", "api/user/share_book/syslog", c -> c.page(s.where("share_notices", "receiver", str(c.requireUser(), "id"))));
        // a page of the user's comment (like) notices of works, which reading marks read
        s.route("GET", "v1/newnotify/comments", c -> readNotices(s, c, "commentRedDotNum"));
        s.route("GET", "v1/newnotify/liked", c -> readNotices(s, c, "likedRedDotNum"));
    }

    /** A journal as GET v1/event/{id} answers it: with its comment count, whether the user collected it, and its share link. */
    static JsonObject journalView(StandInServer s, StandInServer.Call c, JsonObject event) {
        JsonObject v = withLikes(s, event);
        String id = str(event, "event_id");
        int comments = 0;
        for (JsonObject cm : s.where("work_comments", "event_id", id)) if ("1".equals(str(cm, "status"))) comments++;
        v.addProperty("commentNum", String.valueOf(comments));
        v.addProperty("is_collected", likedBy(s, c, "collect:" + id));
        if (!v.has("share_url")) v.addProperty("share_url", shareLink(s, id));
        return v;
    }

    /** A copy of a work with its like count (total_liked): how many users collected it. */
    static JsonObject withLikes(StandInServer s, JsonObject work) {
        JsonObject v = work.deepCopy();
        v.addProperty("total_liked", s.where("comment_likes", "target", "collect:" + str(work, "event_id")).size());
        return v;
    }

    /** The works of a list, each with its like count. */
    static List<JsonObject> withLikes(StandInServer s, List<JsonObject> works) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : works) rows.add(withLikes(s, w));
        return rows;
    }

    private static String shareLink(StandInServer s, String eventId) {
        return s.baseUrl() + "share/event/" + eventId;
    }

    /** A shared-book notice for "to" about what "from" did to the book (opType: 10 an invitation, as ShareNoticeNavigator reads it). */
    static void shareNotice(StandInServer s, JsonObject book, JsonObject from, JsonObject to, String text, int type) {
        JsonObject n = new JsonObject();
        n.addProperty("receiver", to.get("id").getAsInt());
        n.addProperty("uid", from.get("id").getAsInt());
        n.addProperty("nickname", str(from, "nickname"));
        n.addProperty("thumb", str(from, "thumb"));
        n.addProperty("gender", str(from, "gender"));
        n.addProperty("bookId", book.get("book_id").getAsInt());
        n.addProperty("bookTitle", str(book, "title"));
        n.addProperty("str", text);
        n.addProperty("opType", type);
        n.addProperty("status", 0);
        n.addProperty("updateTime", now());
        s.table("share_notices").add(n);
    }

    private static JsonObject readNotices(StandInServer s, StandInServer.Call c, String kind) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : s.where("notices", "uid", str(c.requireUser(), "id"))) if (kind.equals(str(n, "kind"))) rows.add(n);
        JsonObject page = c.page(rows);
        for (JsonElement n : page.getAsJsonArray("list")) n.getAsJsonObject().addProperty("read", true);
        return page;
    }

    interface View {
        JsonObject of(JsonObject row);
    }

    /** A plain list (the trend APIs' "data" is the array itself), paged by page_num/per_page. */
    private static JsonElement listOf(StandInServer.Call c, List<JsonObject> rows, View view) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.page(rows).getAsJsonArray("list")) out.add(view.of(e.getAsJsonObject()));
        return out;
    }

    private static JsonObject trend(StandInServer s, String id) {
        JsonObject t = s.find("trends", "trendId", id);
        return t != null ? t : s.find("trends", "eventId", id);
    }

    /** A journal that was never posted as a moment, as a moment that holds it (its own id as the trend's), or null. */
    private static JsonObject journalTrend(StandInServer s, String eventId) {
        JsonObject e = s.find("events", "event_id", eventId);
        if (e == null) return null;
        JsonObject t = new JsonObject();
        t.addProperty("trendId", eventId);
        t.addProperty("eventId", eventId);
        t.addProperty("eventTitle", str(e, "title"));
        t.addProperty("type", "event");
        t.add("uid", e.get("uid"));
        t.addProperty("createTime", str(e, "create_time"));
        t.addProperty("use_num", 0);
        return t;
    }

    private static String existing(StandInServer s, String trendId) {
        JsonObject t = trend(s, trendId);
        if (t == null) throw new StandInServer.Fail(404, "动态不存在");
        return str(t, "trendId");
    }

    private static JsonObject comment(StandInServer s, String id) {
        JsonObject cm = s.find("trend_comments", "id", id);
        if (cm == null) throw new StandInServer.Fail(404, "评论不存在");
        return cm;
    }

    private static JsonObject child(StandInServer s, String id) {
        JsonObject cc = s.find("trend_child_comments", "id", id);
        if (cc == null) throw new StandInServer.Fail(404, "回复不存在");
        return cc;
    }

    /** The path's {uid} must be the signed-in user. */
    private static JsonObject self(StandInServer.Call c) {
        JsonObject user = c.requireUser();
        if (!str(user, "id").equals(c.path("uid"))) throw new StandInServer.Fail(3, "未登录");
        return user;
    }

    private static JsonObject own(StandInServer.Call c, JsonObject row) {
        if (!str(row, "uid").equals(str(c.requireUser(), "id"))) throw new StandInServer.Fail(403, "只能删除自己的评论");
        return row;
    }

    private static JsonObject newComment(StandInServer s, JsonObject user, String content) {
        JsonObject cm = new JsonObject();
        cm.addProperty("id", String.valueOf(s.nextId()));
        cm.addProperty("uid", user.get("id").getAsInt());
        cm.addProperty("nickname", str(user, "nickname"));
        cm.addProperty("thumb", str(user, "thumb"));
        cm.addProperty("content", content);
        cm.addProperty("createTime", now());
        return cm;
    }

    /** Likes the target for the user, or takes the like back; true when it is now liked. */
    private static boolean toggleLike(StandInServer s, JsonObject user, String target) {
        String uid = str(user, "id");
        for (JsonObject like : s.where("comment_likes", "target", target)) {
            if (str(like, "uid").equals(uid)) {
                s.table("comment_likes").remove(like);
                return false;
            }
        }
        JsonObject like = new JsonObject();
        like.addProperty("target", target);
        like.addProperty("uid", uid);
        s.table("comment_likes").add(like);
        return true;
    }

    private static boolean likedBy(StandInServer s, StandInServer.Call c, String target) {
        JsonObject user = c.user();
        if (user == null) return false;
        for (JsonObject like : s.where("comment_likes", "target", target)) {
            if (str(like, "uid").equals(str(user, "id"))) return true;
        }
        return false;
    }

    private static JsonObject trendView(StandInServer s, StandInServer.Call c, JsonObject t) {
        JsonObject v = t.deepCopy();
        String id = str(t, "trendId");
        JsonObject author = s.find("users", "id", str(t, "uid"));
        v.addProperty("authName", author == null ? "" : str(author, "nickname"));
        v.addProperty("authThumb", author == null ? "" : str(author, "thumb"));
        // a moment that holds a journal shows the journal's picture (the long image the app uploads to its image_url)
        JsonObject journal = s.find("events", "event_id", str(t, "eventId"));
        if ("event".equals(str(t, "type")) && !t.has("image") && journal != null && !empty(str(journal, "image_url"))) {
            JsonArray image = new JsonArray();
            String url = str(journal, "image_url");
            image.add(url.startsWith("http") ? url : s.baseUrl() + url);
            v.add("image", image);
        }
        List<JsonObject> likes = s.where("comment_likes", "target", "trend:" + id);
        v.addProperty("likedNum", likes.size());
        v.addProperty("isLiked", likedBy(s, c, "trend:" + id));
        JsonArray bar = new JsonArray();
        for (JsonObject like : likes) {
            JsonObject u = s.find("users", "id", str(like, "uid"));
            if (u == null) continue;
            JsonObject b = new JsonObject();
            b.addProperty("id", u.get("id").getAsInt());
            b.addProperty("nickname", str(u, "nickname"));
            b.addProperty("thumb", str(u, "thumb"));
            bar.add(b);
        }
        v.add("likedBar", bar);
        List<JsonObject> comments = s.where("trend_comments", "trendId", id);
        int all = comments.size();
        for (JsonObject cm : comments) all += s.where("trend_child_comments", "pid", str(cm, "id")).size();
        v.addProperty("commentNum", all);
        v.addProperty("mainCommentNum", String.valueOf(comments.size()));
        v.addProperty("pvShow", "0");
        return v;
    }

    private static JsonObject commentView(StandInServer s, StandInServer.Call c, JsonObject cm) {
        JsonObject v = cm.deepCopy();
        String target = "comment:" + str(cm, "id");
        v.addProperty("likedNum", s.where("comment_likes", "target", target).size());
        v.addProperty("isLiked", likedBy(s, c, target));
        if (!cm.has("pid")) {
            List<JsonObject> children = s.where("trend_child_comments", "pid", str(cm, "id"));
            v.addProperty("childNum", children.size());
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(2, children.size()); i++) first.add(commentView(s, c, children.get(i)));
            v.add("childComment", first);
        }
        return v;
    }

    private static JsonObject author(JsonObject u) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", u.get("id").getAsInt());
        a.addProperty("nickname", str(u, "nickname"));
        a.addProperty("thumb", str(u, "thumb"));
        return a;
    }

    private static Object complain(StandInServer s, StandInServer.Call c, String commentId) {
        JsonObject r = c.form();
        r.addProperty("comment_id", commentId);
        r.addProperty("reporter", str(c.requireUser(), "id"));
        c.need("reason");
        s.table("complains").add(r);
        return true;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
