/*
 * Registers request handlers on StandInServer that answer from its JSON tables. A user's books
 * come from "books" and a book's journals from "events". Moving a journal sets one of book_id and
 * share_book_id and sets the other to -1. The trash is the events whose "deleted" flag is true:
 * restoring clears the flag, while deleting removes the user's listed events from the table,
 * trashed or not. Card sync returns the ids whose update_time is not earlier than the client's,
 * and each card write stamps UTC time as yyyy-MM-dd HH:mm:ss, whose fixed width keeps string order
 * equal to time order.
 */
package com.obdedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in server paths of the schedule, books, trash and sync: a user's books and a book's journals (tables "books" and
 * "events"), moving a journal to another book, the trash (rows of "events" with "deleted" true) and
 * the cloud sync of schedule cards (table "cards": id, uid, type, content, status -2 when deleted,
 * update_time in UTC). Paths another Routes file may answer already are registered only when free.
 */
public class RoutesSchedule {

    static final int MAX_BOOKS = 10;

    public static void register(StandInServer s) {
        shared(s, "GET", "api/user/{uid}/book", c -> {
            JsonObject page = c.page(s.where("books", "uid", c.path("uid")));
            page.addProperty("max_num", MAX_BOOKS);
            return page;
        });
        shared(s, "GET", "api/user/{uid}/book/{bookId}/event", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : s.where("events", "uid", c.path("uid"))) {
                if (!isDeleted(e) && (c.path("bookId").equals(text(e, "book_id")) || c.path("bookId").equals(text(e, "share_book_id")))) {
                    rows.add(e);
                }
            }
            return c.page(rows);
        });
        shared(s, "PUT", "api/event/{eventId}/move", c -> {
            JsonObject user = c.requireUser();
            JsonObject event = s.find("events", "event_id", c.path("eventId"));
            if (event == null || !text(event, "uid").equals(text(user, "id"))) {
                throw new StandInServer.Fail(404, "手帐不存在");
            }
            String target = c.need("book_id");
            boolean share = c.intParam("is_share_book", 0) == 1;
            event.addProperty(share ? "share_book_id" : "book_id", target);
            event.addProperty(share ? "book_id" : "share_book_id", -1);
            return event;
        });
        s.route("GET", "api/trash", c -> {
            JsonObject user = c.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : s.where("events", "uid", text(user, "id"))) {
                if (isDeleted(e)) rows.add(e);
            }
            return c.page(rows);
        });
        s.route("POST", "api/trash", c -> {
            JsonArray restored = new JsonArray();
            for (JsonObject e : trashed(s, c, true)) {
                e.addProperty("deleted", false);
                restored.add(e);
            }
            return restored;
        });
        // the editor and Home's prompt delete a journal never trashed (an unsaved one) here too
        s.route("DELETE", "api/trash", c -> {
            List<JsonObject> rows = trashed(s, c, false);
            s.table("events").removeAll(rows);
            return !rows.isEmpty();
        });
        s.route("GET", "v1/users/{uid}/cards", c -> {
            c.requireUser();
            List<JsonObject> cards = s.where("cards", "uid", c.path("uid"));
            if ("list".equals(c.param("action"))) {
                Set<String> ids = new HashSet<>();
                for (JsonElement id : JsonParser.parseString(c.need("ids")).getAsJsonArray()) ids.add(id.getAsString());
                JsonArray list = new JsonArray();
                for (JsonObject card : cards) {
                    if (ids.contains(text(card, "id"))) list.add(card);
                }
                return list;
            }
            String since = c.param("update_time");
            JsonArray ids = new JsonArray();
            String latest = since;
            for (JsonObject card : cards) {
                String t = text(card, "update_time");
                if (since == null || since.isEmpty() || t.compareTo(since) >= 0) ids.add(card.get("id"));
                if (latest == null || latest.isEmpty() || t.compareTo(latest) > 0) latest = t;
            }
            JsonObject data = new JsonObject();
            data.add("ids", ids);
            data.addProperty("update_time", latest == null ? now() : latest);
            return data;
        });
        s.route("POST", "v1/users/{uid}/cards", c -> {
            c.requireUser();
            JsonObject card = new JsonObject();
            card.addProperty("id", s.nextId());
            card.addProperty("uid", c.path("uid"));
            card.addProperty("type", c.intParam("type", 0));
            card.addProperty("content", c.need("content"));
            card.addProperty("status", 0);
            card.addProperty("update_time", now());
            s.table("cards").add(card);
            return card;
        });
        s.route("PUT", "v1/users/{uid}/cards/{id}", c -> {
            JsonObject card = card(s, c);
            card.addProperty("content", c.need("content"));
            card.addProperty("update_time", now());
            return card;
        });
        s.route("DELETE", "v1/users/{uid}/cards/{id}", c -> {
            JsonObject card = card(s, c);
            card.addProperty("status", -2);
            card.addProperty("update_time", now());
            return card;
        });
    }

    /** Registers a path unless another Routes file answers it already. */
    private static void shared(StandInServer s, String method, String path, StandInServer.Handler h) {
        try {
            s.route(method, path, h);
        } catch (IllegalStateException alreadyAnswered) {
            // that file's handler serves the same table
        }
    }

    private static List<JsonObject> trashed(StandInServer s, StandInServer.Call c, boolean inTrashOnly) {
        JsonObject user = c.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(c.need("event_ids")).getAsJsonArray()) {
            JsonObject e = s.find("events", "event_id", id.getAsString());
            if (e != null && (!inTrashOnly || isDeleted(e)) && text(e, "uid").equals(text(user, "id"))) rows.add(e);
        }
        return rows;
    }

    private static JsonObject card(StandInServer s, StandInServer.Call c) {
        c.requireUser();
        JsonObject card = s.find("cards", "id", c.path("id"));
        if (card == null || !text(card, "uid").equals(c.path("uid"))) {
            throw new StandInServer.Fail(404, "卡片不存在");
        }
        return card;
    }

    private static boolean isDeleted(JsonObject e) {
        return e.has("deleted") && e.get("deleted").getAsBoolean();
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
