/*
 * Tracks which comments the signed-in user has liked, grouped by event id, by caching comment ids
 * read from a local table and keeping that cache and the table in step. updateLikedStates writes
 * each comment's view type from that state. toggleLike treats a comment's current view type as the
 * wanted state and inserts or deletes the matching record. likeComment runs toggleLike on the io
 * scheduler. The cache is filled lazily, once per event id on its first lookup, and is shared by
 * every caller of the single instance.
 */
package com.obdedex.com.comment;

import android.support.annotation.NonNull;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.comment.reply.Comment;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentLikeManager {

    /**
     * View type value that marks a comment as liked; the non-liked state written here is 0.
     */
    public static final int LIKED = 1;
    private static CommentLikeManager INSTANCE = new CommentLikeManager();

    /**
     * Maps event id to the comment ids liked by the session uid. Each entry is read from the
     * database once and not reloaded, so later changes reach it only through toggleLike.
     */
    private Map<String, Set<Long>> likedIdsByEvent = new HashMap<>();

    CommentLikeManager() {
    }

    public static CommentLikeManager getInstance() {
        return INSTANCE;
    }

    /**
     * A comment gets LIKED only if its like count is positive and isLiked holds; otherwise its
     * view type becomes 0. For example, a comment with likedCount 0 is set to 0 even when its id
     * is cached. A null or empty list is left untouched.
     */
    public void updateLikedStates(List<Comment> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (Comment c :
                list) {
            if (c.getLikedCount() > 0 && isLiked(c)) {
                c.setViewType(LIKED);
            } else {
                c.setViewType(0);
            }
        }
    }

    /**
     * A comment already marked LIKED with a positive count returns at once without touching the
     * cache; otherwise the event's liked ids are loaded, or taken from the cache, and the comment
     * id is looked up.
     */
    private boolean isLiked(Comment c) {
        if (c.getViewType() == LIKED && c.getLikedCount() > 0) {
            return true;
        }
        Set<Long> likedIds = loadLikedIds(c.getEventId());
        return likedIds.contains(c.getCommentId());
    }

    @NonNull
    private Set<Long> loadLikedIds(String eventId) {
        Set<Long> likedIds = likedIdsByEvent.get(eventId);
        if (likedIds == null) {
            ArrayList<LikeRecord> list = ApiManager.getDatabase()
                    .query(new QueryBuilder<>(LikeRecord.class)
                            .where("eventId=? AND uid=?", eventId, ApiManager.getUserSession().getUid()));
            likedIds = new HashSet<>();
            if (list != null) {
                for (LikeRecord record :
                        list) {
                    likedIds.add(record.commentId);
                }
            }
            likedIdsByEvent.put(eventId, likedIds);
        }
        return likedIds;
    }

    /**
     * Runs the database write on the calling thread. LIKED adds the id and inserts a record only
     * when the set did not already hold it, so repeated calls never insert twice. Any other view
     * type removes the id and deletes the rows matching that comment id.
     */
    public void toggleLike(Comment c) {
        Set<Long> likedIds = loadLikedIds(c.getEventId());
        if (c.getViewType() == LIKED) {
            if (likedIds.add(c.getCommentId())) {
                LikeRecord record = new LikeRecord();
                record.commentId = c.getCommentId();
                record.eventId = c.getEventId();
                record.uid = ApiManager.getUserSession().getUid();
                ApiManager.getDatabase().insert(record);
            }
        } else {
            likedIds.remove(c.getCommentId());
            ApiManager.getDatabase()
                    .delete(new WhereBuilder<>(LikeRecord.class)
                            .where("commentId=?", c.getCommentId()));

        }
    }

    /**
     * The work runs on the io scheduler and the result is delivered on the main thread, where both
     * the success callback and the error callback are empty.
     */
    public void likeComment(Comment comment) {
        Observable.just(comment)
                .map(new Func1<Comment, Boolean>() {
                    @Override
                    public Boolean call(Comment comment) {
                        toggleLike(comment);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * One row per liked comment. Because commentId is the primary key assigned by the code, each
     * comment id has at most one row.
     */
    @Table("t_comment_like")
    public static class LikeRecord {
        @PrimaryKey(AssignType.BY_MYSELF)
        public long commentId;
        public String eventId;
        public int uid;
    }
}
