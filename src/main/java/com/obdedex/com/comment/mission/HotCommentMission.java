/*
 * Loads an event's hot comments as a single list through the base ListMission flow. The reply goes
 * to an io thread, where cached like states are applied to the comments. It then returns to the
 * main thread, where notifyLoadDataComplete passes the same reply on. Errors go straight to
 * notifyError.
 */
package com.obdedex.com.comment.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.comment.LikedCommentManager;
import com.obdedex.com.comment.model.CommentListModel;
import com.obdedex.com.comment.model.CommentModel;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HotCommentMission extends ListMission<CommentModel> {

    private String mEventId;

    public static final String PATH = "events/%s/hotcomments";

    public HotCommentMission(String eventId) {
        this.mEventId = eventId;
    }

    @Override
    protected HttpClient.Task doLoadData() {
        // The URL is built on each load from the event id given at construction.
        String url = ApiUrl.buildUrl(PATH, mEventId);
        return Api.getHttpClient().getListModel(CommentListModel.class, url, getParams(), null, new HttpClient.Callback<ListResultModel<CommentModel>>() {

            @Override
            public HttpClient.Task onResponse(final ListResultModel<CommentModel> data) {

                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if (data != null && data.getData() != null) {
                            List<CommentModel> list = data.getData().getDataList();
                            // Apply The Cached Liked Comment
                            LikedCommentManager.getInstance().load(list);
                        }

                        // Emits one null item only to trigger the main-thread step; the value
                        // itself is ignored.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Runs after the like states are applied, so the delivered comments
                        // already carry them.
                        notifyLoadDataComplete(data);
                    }
                });

                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errCode) {
                notifyError(msg, errCode);
                return null;
            }
        });
    }

    @Override
    protected HttpClient.Task doLoadMore() {
        // Returns no task, so no further page is requested for hot comments.
        return null;
    }

}
