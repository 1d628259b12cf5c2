/*
 * Runs a BaseDataMission load off the main thread. loadData wraps loadDataSync in an AsyncTask on
 * one static single-thread executor, so loads from every subclass run one at a time, and
 * onPostExecute hands the result to notifyDataLoaded on the main thread. loadDataSync tries the
 * cache hooks first and otherwise sends an HTTP request built from getMethod, getUrl and
 * getParams, caching only results with error 0. Subclasses supply parseResponse and getUrl and may
 * override the cache hooks, which by default cache nothing.
 */
package com.obdedex.com.api.mission;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncBaseDataMission<T> extends BaseDataMission<T> {
    private AsyncTask<Void, Void, ResultModel<T>> mAsyncTask;

    /**
     * Thread names carry a counter that starts at 1 and rises with each thread created.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "FontDownloadAsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static Executor sExecutor = Executors.newSingleThreadExecutor(sThreadFactory);

    @Override
    protected void loadData() {
        mAsyncTask = new AsyncTask<Void, Void, ResultModel<T>>() {
            @Override
            protected ResultModel<T> doInBackground(Void... params) {
                ResultModel<T> result = loadDataSync();
                return  result != null ? result : null;
            }

            @Override
            protected void onPostExecute(ResultModel<T> t) {
                notifyDataLoaded(t);
            }
        };
        // executeOnExecutor puts the task on the shared single-thread executor instead of
        // AsyncTask's default.
        mAsyncTask.executeOnExecutor(sExecutor);
    }

    @Nullable
    public ResultModel<T> loadDataSync() {
        Map<String,Object> params = getParams();
        ResultModel<T> resultModel = loadFromCache(params);
        if (resultModel == null || resultModel.getError() != 0) { // 如果缓存不存在或无效，读取服务器
            HttpClient.HttpResponse response = Api.getHttpClient()
                    .sendData(getMethod(), getUrl(), params, null);
            // A failed HTTP response returns null, which BaseDataMission reports as error code 0
            // with a null message.
            if (response.isSuccessful()) {
                ResultModel<T> result = parseResponse(response);
                if (result != null && result.getError() == 0) {
                    saveCache(result, params);
                }
                return result;
            }
            return null;
        }
        return resultModel;
    }

    /**
     * 数据缓存
     */
    protected File getCacheFile() {
        return null;
    }

    /**
     * 从缓存读取数据
     * @param params
     */
    protected ResultModel<T> loadFromCache(Map<String, Object> params) {
        return null;
    }

    /**
     * 保存到缓存
     * @param resultModel
     * @param params
     */
    protected void saveCache(ResultModel<T> resultModel, Map<String,Object> params) {

    }

    /**
     * 解析网络返回数据
     * @param httpResponse
     */
    protected abstract ResultModel<T> parseResponse(HttpClient.HttpResponse httpResponse);

    /**
     * 获取请求url
     */
    protected abstract String getUrl();

    @Override
    protected void notifyDataLoaded(ResultModel<T> resultModel) {
        super.notifyDataLoaded(resultModel);
        // Cleared after dispatch, so a later cancel does not act on a finished task.
        mAsyncTask = null;
    }

    @Override
    public void cancel() {
        // super.cancel resets status and data. cancel(true) may interrupt the background request,
        // and a cancelled AsyncTask skips onPostExecute, so no result is dispatched.
        super.cancel();
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }
}
