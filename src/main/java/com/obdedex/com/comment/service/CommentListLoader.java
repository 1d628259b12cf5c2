/*
 * Loads one page of an event's comments. Before the page reaches the base loader, it refreshes
 * each comment's liked state and counts the comments whose status is 1, which getHotCount()
 * exposes. The base load() calls createRequest() to build the request. The response is processed
 * on an IO thread and then handed to onResult() on the Android main thread. Errors reset the count
 * to 0 and go straight to the base onError().
 */
package com.obdedex.com.comment.service;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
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

public class CommentListLoader extends PagedListLoader<Comment> {

    public static final String COMMENTS_PATH = "events/%s/comments";

    private String eventId;
    /**
     * Holds the count from the last response and is written just before onResult, so a listener
     * reading it inside onPage sees the new value.
     */
    private int hotCount;

    public int getHotCount() {
        return hotCount;
    }

    private String url;

    public CommentListLoader(String eventId, int page, int pageSize) {
        super(page, pageSize);
        this.eventId = eventId;
        // The URL is fixed at construction, and page and size travel as parameters from the base
        // class.
        url = ApiUrls.getApiUrl(COMMENTS_PATH, this.eventId);
    }

    @Override
    protected HttpService.RequestHandle createRequest() {
        // Each load replaces the previous ts value with a fresh timestamp, so every request
        // carries different parameters.
        this.params.put("ts", System.currentTimeMillis());
        return ApiManager.getDefaultRequest().requestList(CommentList.class, url, this.params, null, new ResponseCallback<ListResultModel<Comment>>() {
            @Override
            public RequestHandle onSuccess(final ListResultModel<Comment> result) {
                // 后台更新点赞状态并统计状态为1的评论数，再回到主线程回调结果
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        int hotCount = 0;
                        if (result != null && result.getData() != null) {
                            List<Comment> comments = result.getData().getDataList();
                            CommentLikeManager.getInstance().updateLikedStates(comments);
                            if (comments != null) {
                                for (Comment c : comments) {
                                    if (c.getStatus() == 1) {
                                        hotCount++;
                                    }
                                }
                            }
                        }
                        subscriber.onNext(hotCount);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer hotCount) {
                        CommentListLoader.this.hotCount = hotCount;
                        onResult(result);
                    }
                });
                return null;
            }

            @Override
            public RequestHandle onError(String message, int errorCode) {
                CommentListLoader.this.hotCount = 0;
                CommentListLoader.this.onError(message, errorCode);
                return null;
            }
        });
    }

}
