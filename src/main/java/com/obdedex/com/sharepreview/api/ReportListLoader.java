/*
 * Loads a list of strings from api/complain and keeps a serialized copy in a file named
 * reports.cache in the app cache directory. On refresh, the cache is read on an IO thread and the
 * result is delivered on the main thread. If the cache holds items and there is a callback, the
 * callback gets them at once through onRefresh2, and a network refresh still runs but without the
 * callback. Otherwise the callback goes to the normal superclass refresh. Each successful network
 * response with a non-null list is written back to the cache on a separate thread. Loading more
 * pages issues no request.
 */
package com.obdedex.com.sharepreview.api;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportListLoader extends PagedListLoader<String> {
    @Override
    protected HttpService.RequestHandle buildRefreshRequest() {
        return ApiManager.getDefaultRequest().requestList(ReportListResult.class, ApiUrls.getApiUrl("api/complain"), getParams(), null, new HttpService.ResponseCallback<ListResultModel<String>>() {
            @Override
            public HttpService.RequestHandle onSuccess(ListResultModel<String> model) {
                // The cache is written only when every level of the response is present, but
                // onRefreshResult is called even for a null model, so the superclass sees every
                // success.
                if (null != model && null != model.getData() && null != model.getData().getDataList()) {
                    final List<String> list = model.getData().getDataList();
                    // The file write runs on its own thread, and onRefreshResult is called without
                    // waiting for it.
                    new Thread() {
                        @Override
                        public void run() {
                            saveCache(list);
                        }
                    }.start();
                }
                onRefreshResult(model);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int errorCode) {
                onRefreshError(message, errorCode);
                return null;
            }
        });
    }

    @Override
    protected HttpService.RequestHandle buildLoadMoreRequest() {
        //分页功能，目前还未实现
        return null;
    }


    @Override
    public void refresh(final PageCallback<String> callback) {

        // Read the cached list off the main thread, then deliver it on the main thread
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe hands over an Object, so it is cast back to the typed
                // subscriber before emitting.
                emitCache((Subscriber<? super List<String>>) o);
            }

            public void emitCache(Subscriber<? super List<String>> observe) {
                // getItems returns null on any read failure, so the subscriber can receive null as
                // well as a list.
                List<String> items = getItems();
                observe.onNext(items);
                observe.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleCache((List<String>) o);

                    }

                    public void handleCache(List<String> items) {
                        // Example: a cache of 3 items with a non-null callback shows those 3
                        // through onRefresh2 first, then refreshes over the network with a null
                        // callback so the same callback is not handed a second result.
                        if (callback != null && items != null && items.size() > 0) {
                            Logger.log("ReportListMission", "from cache");
                            callback.onRefresh2(items);
                            ReportListLoader.super.refresh(null);
                        } else {
                            // A missing, unreadable or empty cache, or a null callback, falls back
                            // to an ordinary refresh that reports to the callback.
                            ReportListLoader.super.refresh(callback);
                        }
                    }
                });
    }

    /**
     * Null or empty lists are skipped, so an empty response never replaces an earlier cached list.
     * Otherwise the file is overwritten as a whole.
     */
    protected void saveCache(List<String> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        ObjectOutputStream os = null;
        AppState g=AppState.getInstance();
        File file = new File(g.getAppContext().getCacheDir(), "reports.cache");
        try {
            os = new ObjectOutputStream(new FileOutputStream(file));
            os.writeObject(items);
        } catch (IOException e) {
            // Write errors are printed and swallowed; closeQuietly in finally also runs when the
            // stream was never opened and os is still null.
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(os);
        }
    }

    /**
     * Replaces the loader's item source with the cached file. Catching Throwable turns a missing
     * file, an unknown class or a failed cast into a null return.
     */
    @Override
    public List<String> getItems() {
        AppState g=AppState.getInstance();
        File file = new File(g.getAppContext().getCacheDir(), "reports.cache");
        ObjectInputStream in = null;

        Object items;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The cast checks only that the object is an ArrayList; the elements are cast to
            // String unchecked.
            items = (ArrayList) in.readObject();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }

        return (List<String>) items;
    }

    /**
     * The concrete class token requestList needs to parse the response as a list of strings.
     */
    public static class ReportListResult extends ListResultModel<String> {

    }
}
