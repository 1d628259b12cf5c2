/*
 * Tracks which comments the current user has liked, using a per-event set of comment ids in memory
 * backed by a database table. The first lookup for an event reads that event's rows for the
 * current user and caches them, and later lookups use only the cache. load marks a batch of
 * comments, save updates both cache and table, and saveAsync runs save on an IO thread. One shared
 * instance holds the cache, so every caller sees the same state.
 */
package com.obdedex.com.comment;

import android.support.annotation.NonNull;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.obdedex.com.api.Api;
import com.obdedex.com.comment.model.CommentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 评论点赞存储管理
 */
public class LikedCommentManager {
    private static LikedCommentManager sInstance = new LikedCommentManager();

    public static final int STATUS_LIKED = 1;
    /**
     * Keyed by event id, and a key is present once that event's rows have been read; no key is
     * removed in this class.
     */
    private Map<String, Set<Long>> mLikedCommentIds = new HashMap<>();

    LikedCommentManager() {
    }

    public static LikedCommentManager getInstance() {
        return sInstance;
    }

    public void load(List<CommentModel> comments) {
        if(comments == null || comments.size() == 0) {
            return;
        }
        for(CommentModel cm : comments) {
            // A comment counts as liked only if its count is positive, so a comment with count 0
            // gets status 0 even when its id is cached.
            if(cm.getLikedCount() > 0 && isLiked(cm)) {
                cm.setLikeStatus(STATUS_LIKED);
            }  else {
                cm.setLikeStatus(0);
            }
        }
    }

    private boolean isLiked(CommentModel model) {
        // && binds before ||, so this is true when the model already says liked with a positive
        // count, or when the cache for its event holds its id.
        return model.getLikeStatus() == STATUS_LIKED && model.getLikedCount() > 0 || getByEventId(model.getEventId()).contains(model.getId());
    }

    @NonNull
    private Set<Long> getByEventId(String eventId) {
        Set<Long> ids = mLikedCommentIds.get(eventId);
        if(ids == null) {
            // The first call for an event runs this query on the calling thread, filtering by both
            // event id and the current user's uid.
            ArrayList<LikeModel> likeModels = Api.getDatabase().query(new QueryBuilder<>(LikeModel.class).where("eventId=? AND uid=?", eventId, Api.getUserService().getUid()));
            ids = new HashSet<>();
            if(likeModels != null) {
                for(LikeModel l : likeModels) {
                    ids.add(l.commentId);
                }
            }
            // An empty set is cached too, so an event with no likes is not queried again.
            mLikedCommentIds.put(eventId, ids);
        }
        return ids;
    }

    public void save(CommentModel model) {
        Set<Long> ids = getByEventId(model.getEventId());
        if(model.getLikeStatus() == STATUS_LIKED) {
            // add returns false for an id already present, so saving the same like twice inserts
            // no second row.
            if(ids.add(model.getId())) {
                LikeModel entity = new LikeModel();
                entity.commentId = model.getId();
                entity.eventId = model.getEventId();
                entity.uid = Api.getUserService().getUid();
                Api.getDatabase().insert(entity);
            }
        } else {
            ids.remove(model.getId());
            // Rows are matched by comment id alone, which is the table's primary key.
            Api.getDatabase().delete(new WhereBuilder(LikeModel.class).where("commentId=?", model.getId()));
        }
    }

    public void saveAsync(CommentModel model) {
        // save runs on an IO thread; the result and any error are received on the main thread and
        // ignored.
        Observable.just(model)
                .map(new Func1<CommentModel, Boolean>() {
                    @Override
                    public Boolean call(CommentModel model) {
                        save(model);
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

    @Table("t_comment_like")
    public static class LikeModel {
        public String eventId;
        /**
         * The key is assigned by the code, not generated, so each comment id has at most one row.
         */
        @PrimaryKey(AssignType.BY_MYSELF)
        public long commentId;
        public int uid;

        public LikeModel() {
        }
    }
}
