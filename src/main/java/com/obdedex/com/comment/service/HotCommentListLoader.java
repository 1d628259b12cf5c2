package com.obdedex.com.comment.service;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.loader.ListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.comment.CommentLikeManager;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.reply.CommentList;

import e.g_2;
import e.n;

import java.util.List;

/**
 * Loads an event's hot comments with a single refresh request; there is no paging.
 */
public class HotCommentListLoader extends ListLoader<Comment> {

    public static final String HOT_COMMENTS_PATH = "events/%s/hotcomments";

    private String eventId;

    public HotCommentListLoader(String eventId) {
        this.eventId = eventId;
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        final String url = ApiUrls.getApiUrl(HOT_COMMENTS_PATH, eventId);
        return ApiManager.getDefaultRequest().requestList(CommentList.class, url,
                getParams(),
                null, new ResponseCallback<ListResultModel<Comment>>() {
                    @Override
                    public RequestHandle onSuccess(final ListResultModel<Comment> result) {
                        // 后台更新点赞状态，再回到主线程回调结果
                        g_2.a(new g_2.a_2<Object>() {
                            @Override
                            public void call(n<? super Object> subscriber) {
                                // Only the liked states are updated; unlike CommentListLoader,
                                // nothing is counted.
                                if (result != null && result.getData() != null) {
                                    List<Comment> comments = result.getData().getDataList();
                                    CommentLikeManager.getInstance().updateLikedStates(comments);
                                }
                                // The emitted value only signals completion; the receiver ignores
                                // it.
                                subscriber.a(null);
                                subscriber.P_();
                            }
                        }).d(e.i.c_2.e()).a(e.a.b.a_2.a()).g(new e.d.c_2<Object>() {
                            @Override
                            public void call(Object o) {
                                // The result is passed on unchanged, including null or an error
                                // result.
                                onRefreshResult(result);
                            }
                        });
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String message, int errorCode) {
                        onRefreshError(message, errorCode);
                        return null;
                    }
                });

    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        // There is no load-more request; all hot comments come from the refresh.
        return null;
    }

}
