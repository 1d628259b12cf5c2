/*
 * Loads one page of an event's comments and counts how many of them have normal status before
 * passing the page on. The HTTP reply goes to an io thread, where cached like states are applied
 * to the list and the count is taken. The count is then stored on the main thread just before
 * notifyDataLoaded hands the page to the base class listener. getFilteredSize therefore reflects
 * the latest completed load, and an error resets it to zero.
 */
package com.obdedex.com.comment.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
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

public class CommentListMission extends PagedListMission<CommentModel> {

    private String mUrl;
    private String mEventId;

    public int getFilteredSize() {
        return mFilteredSize;
    }

    /**
     * Count of normal-status comments in the last loaded page; it is 0 before any load and after
     * an error.
     */
    private int mFilteredSize;

    public static final String PATH = "events/%s/comments";

    public CommentListMission(String eventId, int pageNumber, int pageSize) {
        super(pageNumber, pageSize);
        this.mEventId = eventId;
        this.mUrl = ApiUrl.buildUrl(PATH, mEventId);
    }

    @Override
    protected HttpClient.Task doLoadData() {
        // Adds the current time in milliseconds as ts, so each load sends a different value; the
        // entry sits in the shared mParams map and is overwritten on every call.
        mParams.put("ts", System.currentTimeMillis());
        return Api.getHttpClient().getListModel(CommentListModel.class, mUrl, mParams, null, new HttpClient.Callback<ListResultModel<CommentModel>>() {

            @Override
            public HttpClient.Task onResponse(final ListResultModel<CommentModel> data) {

                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        int filteredSize = 0;
                        if (data != null && data.getData() != null) {
                            List<CommentModel> list = data.getData().getDataList();
                            // Apply The Cached Like Status
                            LikedCommentManager.getInstance().load(list);
                            if (list != null) {
                                for (CommentModel model : list) {
                                    // Example: a page of five comments, one of them with another
                                    // status, gives a filtered size of 4.
                                    if (model.getStatus() == CommentModel.STATUS_NORMAL) {
                                        filteredSize++;
                                    }
                                }
                            }
                        }
                        subscriber.onNext(filteredSize);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Set before notifyDataLoaded, so a listener reading getFilteredSize
                        // inside onDataLoaded sees the new count.
                        CommentListMission.this.mFilteredSize = integer;
                        notifyDataLoaded(data);
                    }
                });

                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errCode) {
                CommentListMission.this.mFilteredSize = 0;
                notifyError(msg, errCode);
                return null;
            }
        });
    }
}
