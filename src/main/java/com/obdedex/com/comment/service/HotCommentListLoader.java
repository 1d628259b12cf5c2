/*
 * Fetches an event's hot comments in a single refresh, building on the PagedListLoader imported
 * from the api loader package. On success, the liked states of the returned comments are updated
 * on an IO thread, and the result then goes to onRefreshResult on the Android main thread. Errors
 * go to onRefreshError directly. No request is built for further pages.
 */
package com.obdedex.com.comment.service;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.comment.CommentLikeManager;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.reply.CommentList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

public class HotCommentListLoader extends PagedListLoader<Comment> {

    public static final String HOT_COMMENTS_PATH = "events/%s/hotcomments";

    private String eventId;

    public HotCommentListLoader(String eventId) {
        this.eventId = eventId;
    }

    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        // The URL is rebuilt from the event id on each refresh, and the parameters come from the
        // base class's getParams().
        final String url = ApiUrls.getApiUrl(HOT_COMMENTS_PATH, eventId);
        return ApiManager.getDefaultRequest().requestList(CommentList.class, url,
                getParams(),
                null, new ResponseCallback<ListResultModel<Comment>>() {
                    @Override
                    public RequestHandle onSuccess(final ListResultModel<Comment> result) {
                        // 后台更新点赞状态，再回到主线程回调结果
                        Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
                                // A null reply or null data skips the like update, but null is
                                // still emitted so onRefreshResult receives the result either way.
                                if (result != null && result.getData() != null) {
                                    List<Comment> comments = result.getData().getDataList();
                                    CommentLikeManager.getInstance().updateLikedStates(comments);
                                }
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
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
        // No load-more request is created, and the method returns null.
        return null;
    }

}
