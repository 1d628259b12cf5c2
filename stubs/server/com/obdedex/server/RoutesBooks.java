package com.obdedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server paths of books and shared books: a user's books (create, edit, delete), shared books (topics,
 * create, edit, members, invitations, joining, removing, handing over the admin role, quitting,
 * the activity log, graduation sign-up), user search, a book's journals and a journal's counts,
 * book covers ("book_covers": res_id, preview, source[], lock; "cover_unlocks": uid).
 *
 * Tables: "books" (one row per book and reader: uid = whose list it is in; a shared book has one
 * row per joined member, all with the same book_id), "book_members" (book_id, uid, status 0 invited
 * / 1 joined, is_master, inviter), "share_book_tags" (topics: id, tag_name, icon, default_title,
 * default_privacy, bookcover_id), "share_book_logs" (the activity log), "friends" (uid, friend_uid:
 * whom a user can invite), "events" (journals: event_id, uid, book_id, share_book_id, title, ...).
 */
public class RoutesBooks {

    static final int STATUS_INVITED = 0;
    static final int STATUS_JOINED = 1;
    static final int STATUS_NONE = 4;

    public static void register(StandInServer s) {
        // ---- own books ----
        s.route("POST", "api/user/{uid}/book", c -> {
            JsonObject me = own(c);
            String title = c.need("title");
            JsonObject book = newBook(s, me, title);
            book.addProperty("privacy", c.intParam("privacy", 0));
            if (c.param("cover_id") != null) book.addProperty("cover_id", c.param("cover_id"));
            if (c.intParam("is_default", 0) == 1) setDefault(s, me, book);
            s.table("books").add(book);
            return book;
        });
        s.route("PUT", "api/user/{uid}/book/{bookId}", c -> {
            JsonObject me = own(c);
            JsonObject book = ownBook(s, me, c.path("bookId"));
            if (c.param("title") != null) book.addProperty("title", c.need("title"));
            if (c.param("cover") != null) book.addProperty("cover_id", c.param("cover"));
            if (c.param("privacy") != null) book.addProperty("privacy", c.intParam("privacy", 0));
            if (c.intParam("is_default", 0) == 1) setDefault(s, me, book);
            book.addProperty("update_time", RoutesApi.now());
            return book;
        });
        s.route("DELETE", "api/user/{uid}/book/{bookId}", c -> {
            JsonObject me = own(c);
            JsonObject book = ownBook(s, me, c.path("bookId"));
            if (book.get("is_default").getAsInt() == 1) throw new StandInServer.Fail(1, "默认手帐本不能删除");
            s.table("books").remove(book);
            return null;
        });
        s.route("GET", "api/user/{uid}/book/{bookId}/event", c -> {
            c.requireUser();
            String field = c.intParam("is_share_book", 0) == 1 ? "share_book_id" : "book_id";
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : s.where("events", field, c.path("bookId"))) {
                boolean deleted = e.has("deleted") && e.get("deleted").getAsBoolean();
                if (!deleted && (field.equals("share_book_id") || e.get("uid").getAsString().equals(c.path("uid")))) rows.add(e);
            }
            return c.page(rows);
        });
        s.route("GET", "api/event/{eventId}/commentlike", c -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("liked_num", s.where("likes", "event_id", c.path("eventId")).size());
            counts.addProperty("comment_num", s.where("comments", "event_id", c.path("eventId")).size());
            return counts;
        });
        s.route("PUT", "api/event/{eventId}/move", c -> {
            JsonObject me = c.requireUser();
            JsonObject event = s.find("events", "event_id", c.path("eventId"));
            if (event == null) throw new StandInServer.Fail(404, "手帐不存在");
            if (c.param("book_id") != null) {
                // to another book of the author's (the book chooser)
                if (!event.get("uid").getAsString().equals(me.get("id").getAsString())) throw new StandInServer.Fail(404, "手帐不存在");
                boolean share = c.intParam("is_share_book", 0) == 1;
                event.addProperty(share ? "share_book_id" : "book_id", c.param("book_id"));
                event.addProperty(share ? "book_id" : "share_book_id", -1);
                return event;
            }
            // out of a shared book, by its author or the book's admin (by_master)
            JsonObject shared = event.has("share_book_id") ? sharedBook(s, event.get("share_book_id").getAsString()) : null;
            boolean master = shared != null && shared.get("admin_uid").getAsString().equals(me.get("id").getAsString());
            if (!master && !event.get("uid").getAsString().equals(me.get("id").getAsString())) {
                throw new StandInServer.Fail(403, "不是你的手帐");
            }
            event.addProperty("share_book_id", -1);
            if (shared != null) log(s, shared, me, "移出了一篇手帐", 5);
            return null;
        });

        // ---- book covers: locked ones open once the user has been to rate the app ----
        s.route("GET", "api/user/{uid}/book_cover", c -> {
            JsonObject me = own(c);
            boolean unlocked = s.find("cover_unlocks", "uid", me.get("id").getAsString()) != null;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cover : s.table("book_covers")) {
                JsonObject v = cover.deepCopy();
                v.addProperty("lock", cover.has("lock") && cover.get("lock").getAsBoolean() && !unlocked);
                rows.add(v);
            }
            return c.page(rows);
        });
        s.route("POST", "api/user/{uid}/book_cover", c -> {
            JsonObject me = own(c);
            if (s.find("cover_unlocks", "uid", me.get("id").getAsString()) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", me.get("id").getAsInt());
                s.table("cover_unlocks").add(row);
            }
            return null;
        });

        // ---- shared books ----
        s.route("GET", "api/user/share_book/tag", c -> s.table("share_book_tags"));
        s.route("POST", "api/user/share_book", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = newBook(s, me, c.need("title"));
            book.addProperty("is_share_book", 1);
            book.addProperty("admin_uid", me.get("id").getAsInt());
            book.addProperty("share_privacy", c.intParam("share_privacy", 0));
            book.addProperty("share_tag", c.intParam("share_tag", 0));
            if (c.param("cover_id") != null) book.addProperty("cover_id", c.param("cover_id"));
            for (String f : new String[]{"school_id", "school_type", "school_major", "school_year"}) {
                if (c.param(f) != null) book.addProperty(f, c.param(f));
            }
            s.table("books").add(book);
            JsonObject master = member(book.get("book_id").getAsInt(), me, STATUS_JOINED);
            master.addProperty("is_master", 1);
            s.table("book_members").add(master);
            log(s, book, me, "创建了手帐本", 0);
            return withMembers(s, book);
        });
        s.route("POST", "api/user/share_book/update/{bookId}", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = mastered(s, me, c.path("bookId"));
            for (JsonObject row : s.where("books", "book_id", c.path("bookId"))) {
                if (c.param("title") != null) row.addProperty("title", c.need("title"));
                if (c.param("cover") != null) row.addProperty("cover_id", c.param("cover"));
                if (c.param("share_privacy") != null) row.addProperty("share_privacy", c.intParam("share_privacy", 0));
                if (c.param("share_tag") != null) row.addProperty("share_tag", c.intParam("share_tag", 0));
            }
            log(s, book, me, "修改了手帐本设置", 6);
            return book;
        });
        s.route("GET", "api/user/share_book/invite/{bookId}", c -> {
            JsonObject me = c.requireUser();
            sharedBookOr404(s, c.path("bookId"));
            JsonArray out = new JsonArray();
            for (JsonObject f : s.where("friends", "uid", me.get("id").getAsString())) {
                JsonObject u = s.find("users", "id", f.get("friend_uid").getAsString());
                if (u != null) out.add(memberView(s, c.path("bookId"), u));
            }
            return out;
        });
        s.route("GET", "api/user/share_book/invite/{bookId}/url", c -> {
            JsonObject me = c.requireUser();
            sharedBookOr404(s, c.path("bookId"));
            JsonObject data = new JsonObject();
            data.addProperty("url", s.baseUrl() + "sharebook/invite/" + c.path("bookId") + "/" + me.get("id").getAsString());
            return data;
        });
        s.route("POST", "api/user/share_book/invite/{bookId}/{uid}", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = sharedBookOr404(s, c.path("bookId"));
            if (findMember(s, c.path("bookId"), me.get("id").getAsString(), STATUS_JOINED) == null) {
                throw new StandInServer.Fail(403, "只有成员可以邀请");
            }
            JsonObject invitee = s.find("users", "id", c.path("uid"));
            if (invitee == null) throw new StandInServer.Fail(404, "用户不存在");
            if (findMember(s, c.path("bookId"), c.path("uid"), -1) != null) throw new StandInServer.Fail(1, "已经邀请过了");
            JsonObject m = member(book.get("book_id").getAsInt(), invitee, STATUS_INVITED);
            m.addProperty("inviter", me.get("id").getAsInt());
            s.table("book_members").add(m);
            log(s, book, me, "邀请了" + invitee.get("nickname").getAsString(), 1);
            RoutesTrend.shareNotice(s, book, me, invitee, "邀请你加入手帐本", 10);
            return null;
        });
        s.route("GET", "api/user/share_book/invite/{bookId}/{uid}", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = sharedBookOr404(s, c.path("bookId"));
            JsonObject inviter = s.find("users", "id", c.path("uid"));
            JsonArray users = new JsonArray();
            for (JsonObject m : s.where("book_members", "book_id", c.path("bookId"))) users.add(m);
            JsonObject data = new JsonObject();
            data.add("book", book);
            data.add("bookUsers", users);
            data.add("inviter", inviter == null ? null : RoutesApi.publicView(inviter));
            data.addProperty("joined", findMember(s, c.path("bookId"), me.get("id").getAsString(), STATUS_JOINED) != null);
            return data;
        });
        s.route("GET", "api/user/share_book/member/{bookId}", c -> {
            c.requireUser();
            sharedBookOr404(s, c.path("bookId"));
            JsonArray out = new JsonArray();
            for (JsonObject m : s.where("book_members", "book_id", c.path("bookId"))) {
                JsonObject u = s.find("users", "id", m.get("uid").getAsString());
                if (u != null) out.add(memberView(s, c.path("bookId"), u));
            }
            return out;
        });
        s.route("POST", "api/user/share_book/member/{bookId}", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = sharedBookOr404(s, c.path("bookId"));
            JsonObject m = findMember(s, c.path("bookId"), me.get("id").getAsString(), -1);
            if (m == null) throw new StandInServer.Fail(403, "没有收到邀请");
            if (m.get("status").getAsInt() == STATUS_JOINED) throw new StandInServer.Fail(1, "已经是成员了");
            m.addProperty("status", STATUS_JOINED);
            JsonObject row = book.deepCopy();
            row.addProperty("uid", me.get("id").getAsInt());
            s.table("books").add(row);
            countMembers(s, c.path("bookId"));
            log(s, book, me, "加入了手帐本", 2);
            return null;
        });
        s.route("DELETE", "api/user/share_book/member/{bookId}/del", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = mastered(s, me, c.path("bookId"));
            for (JsonElement id : JsonParser.parseString(c.need("uids")).getAsJsonArray()) {
                String uid = id.getAsString();
                if (uid.equals(me.get("id").getAsString())) throw new StandInServer.Fail(1, "不能移除管理员");
                JsonObject m = findMember(s, c.path("bookId"), uid, -1);
                if (m == null) continue;
                s.table("book_members").remove(m);
                for (JsonObject row : s.where("books", "book_id", c.path("bookId"))) {
                    if (row.get("uid").getAsString().equals(uid)) s.table("books").remove(row);
                }
                JsonObject u = s.find("users", "id", uid);
                log(s, book, me, "移除了" + (u == null ? uid : u.get("nickname").getAsString()), 3);
            }
            countMembers(s, c.path("bookId"));
            return null;
        });
        s.route("POST", "api/user/share_book/master/{bookId}", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = mastered(s, me, c.path("bookId"));
            String to = c.need("uid");
            JsonObject next = findMember(s, c.path("bookId"), to, STATUS_JOINED);
            if (next == null || to.equals(me.get("id").getAsString())) throw new StandInServer.Fail(1, "请选择另一位已加入的成员");
            findMember(s, c.path("bookId"), me.get("id").getAsString(), STATUS_JOINED).addProperty("is_master", 0);
            next.addProperty("is_master", 1);
            for (JsonObject row : s.where("books", "book_id", c.path("bookId"))) row.addProperty("admin_uid", Integer.parseInt(to));
            log(s, book, me, "把管理员转让给了" + s.find("users", "id", to).get("nickname").getAsString(), 4);
            JsonObject data = new JsonObject();
            data.addProperty("success", true);
            return data;
        });
        s.route("DELETE", "api/user/share_book/{bookId}/{oldBookId}", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = sharedBookOr404(s, c.path("bookId"));
            String uid = me.get("id").getAsString();
            if (book.get("admin_uid").getAsString().equals(uid)) throw new StandInServer.Fail(1, "请先转让管理员身份");
            JsonObject m = findMember(s, c.path("bookId"), uid, STATUS_JOINED);
            if (m == null) throw new StandInServer.Fail(403, "不是成员");
            s.table("book_members").remove(m);
            for (JsonObject row : s.where("books", "book_id", c.path("bookId"))) {
                if (row.get("uid").getAsString().equals(uid)) s.table("books").remove(row);
            }
            countMembers(s, c.path("bookId"));
            log(s, book, me, "退出了手帐本", 7);
            return null;
        });
        s.route("GET", "api/user/share_book/log/{bookId}", c -> {
            c.requireUser();
            List<JsonObject> rows = new ArrayList<>(s.where("share_book_logs", "bookId", c.path("bookId")));
            java.util.Collections.reverse(rows);
            return c.page(rows);
        });
        s.route("POST", "api/user/share_book/graduate/{bookId}/signup", c -> {
            JsonObject me = c.requireUser();
            JsonObject book = mastered(s, me, c.path("bookId"));
            if (s.find("graduate_signups", "book_id", c.path("bookId")) != null) throw new StandInServer.Fail(1, "已经报名了");
            JsonObject row = new JsonObject();
            row.addProperty("book_id", book.get("book_id").getAsInt());
            row.addProperty("uid", me.get("id").getAsInt());
            s.table("graduate_signups").add(row);
            return null;
        });
        s.route("GET", "api/users", c -> {
            c.requireUser();
            String words = c.param("words") == null ? "" : c.param("words").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : s.table("users")) {
                if (!words.isEmpty() && u.has("nickname") && u.get("nickname").getAsString().contains(words)) {
                    JsonObject v = RoutesApi.publicView(u);
                    v.addProperty("uid", u.get("id").getAsInt());
                    found.add(v);
                }
            }
            JsonObject page = c.page(found);
            JsonObject data = new JsonObject();
            data.add("data", page.get("list"));
            data.add("page_number", page.get("page_number"));
            return data;
        });
    }

    /** The signed-in user, who must be the one the path's {uid} names. */
    private static JsonObject own(StandInServer.Call c) {
        JsonObject user = c.requireUser();
        if (!user.get("id").getAsString().equals(c.path("uid"))) throw new StandInServer.Fail(403, "不是你的账号");
        return user;
    }

    private static JsonObject newBook(StandInServer s, JsonObject me, String title) {
        JsonObject book = new JsonObject();
        book.addProperty("book_id", s.nextId());
        book.addProperty("uid", me.get("id").getAsInt());
        book.addProperty("title", title);
        book.addProperty("privacy", 0);
        book.addProperty("is_default", 0);
        book.addProperty("is_share_book", 0);
        book.addProperty("member_count", 1);
        book.addProperty("event_num", 0);
        book.addProperty("nickname", me.has("nickname") ? me.get("nickname").getAsString() : "");
        book.addProperty("create_time", RoutesApi.now());
        book.addProperty("update_time", RoutesApi.now());
        return book;
    }

    private static void setDefault(StandInServer s, JsonObject me, JsonObject book) {
        for (JsonObject b : s.where("books", "uid", me.get("id").getAsString())) b.addProperty("is_default", 0);
        book.addProperty("is_default", 1);
    }

    private static JsonObject ownBook(StandInServer s, JsonObject me, String bookId) {
        for (JsonObject b : s.where("books", "book_id", bookId)) {
            if (b.get("uid").getAsString().equals(me.get("id").getAsString()) && b.get("is_share_book").getAsInt() == 0) return b;
        }
        throw new StandInServer.Fail(404, "手帐本不存在");
    }

    /** The admin's row of a shared book, or null. */
    static JsonObject sharedBook(StandInServer s, String bookId) {
        for (JsonObject b : s.where("books", "book_id", bookId)) {
            if (b.get("is_share_book").getAsInt() == 1 && b.get("uid").getAsString().equals(b.get("admin_uid").getAsString())) return b;
        }
        List<JsonObject> rows = s.where("books", "book_id", bookId);
        return rows.isEmpty() || rows.get(0).get("is_share_book").getAsInt() != 1 ? null : rows.get(0);
    }

    private static JsonObject sharedBookOr404(StandInServer s, String bookId) {
        JsonObject b = sharedBook(s, bookId);
        if (b == null) throw new StandInServer.Fail(404, "共享手帐本不存在");
        return b;
    }

    private static JsonObject mastered(StandInServer s, JsonObject me, String bookId) {
        JsonObject b = sharedBookOr404(s, bookId);
        if (!b.get("admin_uid").getAsString().equals(me.get("id").getAsString())) throw new StandInServer.Fail(403, "只有管理员可以这样做");
        return b;
    }

    private static JsonObject member(int bookId, JsonObject user, int status) {
        JsonObject m = new JsonObject();
        m.addProperty("book_id", bookId);
        m.addProperty("uid", user.get("id").getAsInt());
        m.addProperty("status", status);
        m.addProperty("is_master", 0);
        m.addProperty("thumb", user.has("thumb") ? user.get("thumb").getAsString() : "");
        return m;
    }

    /** The member row of a user in a book with the status (any status when -1), or null. */
    private static JsonObject findMember(StandInServer s, String bookId, String uid, int status) {
        for (JsonObject m : s.where("book_members", "book_id", bookId)) {
            if (m.get("uid").getAsString().equals(uid) && (status < 0 || m.get("status").getAsInt() == status)) return m;
        }
        return null;
    }

    /** A user as a book lists it: the public profile with status and is_master in that book. */
    private static JsonObject memberView(StandInServer s, String bookId, JsonObject user) {
        JsonObject v = RoutesApi.publicView(user);
        JsonObject m = findMember(s, bookId, user.get("id").getAsString(), -1);
        v.addProperty("uid", user.get("id").getAsInt());
        v.addProperty("status", m == null ? STATUS_NONE : m.get("status").getAsInt());
        v.addProperty("is_master", m == null ? 0 : m.get("is_master").getAsInt());
        return v;
    }

    private static void countMembers(StandInServer s, String bookId) {
        int n = 0;
        for (JsonObject m : s.where("book_members", "book_id", bookId)) {
            if (m.get("status").getAsInt() == STATUS_JOINED) n++;
        }
        for (JsonObject row : s.where("books", "book_id", bookId)) row.addProperty("member_count", n);
    }

    private static JsonObject withMembers(StandInServer s, JsonObject book) {
        JsonObject out = book.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonObject m : s.where("book_members", "book_id", book.get("book_id").getAsString())) {
            JsonObject u = s.find("users", "id", m.get("uid").getAsString());
            if (u != null) members.add(memberView(s, book.get("book_id").getAsString(), u));
        }
        out.add("member", members);
        return out;
    }

    private static void log(StandInServer s, JsonObject book, JsonObject who, String text, int type) {
        JsonObject row = new JsonObject();
        row.addProperty("bookId", book.get("book_id").getAsInt());
        row.addProperty("bookTitle", book.get("title").getAsString());
        row.addProperty("uid", who.get("id").getAsInt());
        row.addProperty("nickname", who.has("nickname") ? who.get("nickname").getAsString() : "");
        row.addProperty("thumb", who.has("thumb") ? who.get("thumb").getAsString() : "");
        row.addProperty("gender", who.has("gender") ? who.get("gender").getAsString() : "");
        row.addProperty("str", text);
        row.addProperty("opType", type);
        row.addProperty("updateTime", RoutesApi.now());
        row.addProperty("status", 0);
        s.table("share_book_logs").add(row);
    }
}
