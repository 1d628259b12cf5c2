/*
 * Supplies the list of report reasons, preferring a copy cached in the app cache directory.
 * loadData reads the cache on an io thread and then switches to the main thread. There, a
 * non-empty cache is delivered at once and the network load starts without a callback; otherwise
 * the network load receives the caller's callback. Each network reply with a list is written back
 * to the cache on a separate thread, so the next loadData can start from it.
 */
package com.obdedex.com.comment.mission;

import com.obdedex.com.AppState;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.comment.model.ReportModel;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportListMission extends ListMission<ReportModel> {

    @Override
    public void loadData(final ListLoadCallback<ReportModel> callback) {
        Observable.create(new Observable.OnSubscribe<List<ReportModel>>() {

            @Override
            public void call(Subscriber<? super List<ReportModel>> subscriber) {
                List<ReportModel> list = loadCache();
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ReportModel>>() {
            @Override
            public void call(List<ReportModel> reportModels) {

                // A null or empty cache, or a null callback, falls through to a network load that
                // carries the callback.
                if (callback != null && reportModels != null && reportModels.size() > 0) {
                    Lg.d("ReportListMission", "from cache");
                    // After the cached list is delivered, the refresh is started with null, so the
                    // fresh reply is not handed to this callback.
                    callback.onDataLoaded(reportModels);
                    // 从网络刷新数据
                    ReportListMission.super.loadData(null);
                } else {
                    ReportListMission.super.loadData(callback);
                }
            }
        });
    }

    @Override
    protected HttpClient.Task doLoadData() {
        return Api.getHttpClient().getListModel(ReportResultModel.class, ApiUrl.buildUrl("reports"), getParams(), null, new HttpClient.Callback<ListResultModel<ReportModel>>() {


            @Override
            public HttpClient.Task onResponse(ListResultModel<ReportModel> data) {
                if (data != null && data.getData() != null && data.getData().getDataList() != null) {

                    final List<ReportModel> list = data.getData().getDataList();
                    // Serializing to disk runs on its own thread so the reply is not held up;
                    // notifyLoadDataComplete below does not wait for it.
                    new Thread() {
                        @Override
                        public void run() {
                            saveCache(list);
                        }

                    }.start();
                }
                notifyLoadDataComplete(data);
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int errCode) {
                notifyError(msg, errCode);
                return null;
            }
        });
    }

    protected void saveCache(List<ReportModel> list) {
        // Empty lists are never written, so an empty reply leaves the earlier cache in place.
        if (list == null || list.size() == 0) {
            return;
        }
        File dir = AppState.getInstance().getContext().getCacheDir();
        ObjectOutputStream output = null;
        try {
            // Writes the whole list to reports.cache as one Java-serialized object, replacing the
            // file.
            output = new ObjectOutputStream(new FileOutputStream(new File(dir, "reports.cache")));
            output.writeObject(list);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(output);
        }
    }

    @Override
    public List<ReportModel> loadCache() {
        List<ReportModel> list = null;
        File dir = AppState.getInstance().getContext().getCacheDir();
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(new File(dir, "reports.cache")));
            // Any failure, including a missing file or an unreadable object, is caught and yields
            // null, which loadData treats as no cache.
            list = (ArrayList<ReportModel>) input.readObject();

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(input);
        }
        return list;
    }

    @Override
    protected HttpClient.Task doLoadMore() {
        // Returns no task, so no further page is requested.
        return null;
    }

    /**
     * A concrete subclass with the element type fixed, so a Class object for the reply can be
     * passed to getListModel.
     */
    public static class ReportResultModel extends ListResultModel<ReportModel> {

    }
}
