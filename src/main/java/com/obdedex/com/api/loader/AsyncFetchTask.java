/*
 * Fetches one result off the main thread. startRequest runs fetchWithCache on a shared executor,
 * and AsyncTask then delivers the outcome to onResult on the main thread. fetchWithCache first
 * asks readCache and goes to the server only when no error-free cached result exists; an
 * error-free server result is then stored with saveCache. Subclasses supply the URL and
 * parseResponse. The cache hooks do nothing by default, so without overrides every fetch uses the
 * network.
 */
package com.obdedex.com.api.loader;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步获取一个数据，返回数据优先级： 内存 > 缓存(文件) > 服务器
 * @param <T>
 */
public abstract class AsyncFetchTask<T> extends BaseLoader<T> {

    /**
     * Gives each worker thread a distinct name from a counter starting at 1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory(){
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FontDownloadAsyncTask #" + counter.getAndIncrement());
        }
    };

    /**
     * One static single-thread executor serves every instance. Fetches from all subclasses
     * therefore run one at a time, in the order they were queued.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(threadFactory);
    private AsyncTask<Void, Void, ResultModel<T>> task;


    @Override
    protected void startRequest() {
        // The task is kept in a field so that cancel can stop it while it is still running.
        task = new AsyncTask<Void, Void, ResultModel<T>>() {
            @Override
            protected ResultModel<T> doInBackground(Void... params) {
                ResultModel<T> result = fetchWithCache();
                if(result != null){
                    return result;
                }else{
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResultModel<T> result) {
                onResult(result);
            }
        };
        task.executeOnExecutor(executor);
    }


    @Nullable
    public ResultModel<T> fetchWithCache() {
        Map<String, Object> params = buildParams();
        ResultModel<T> result = readCache(params);
        // A cached result is used only when its error is 0; a cached error falls through to the
        // network request.
        if(result != null && result.getError() == 0){
            return result;
        }
        // executeSync blocks, so this method must stay off the main thread, which is where
        // startRequest runs it.
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync(getHttpMethod(), getUrl(), params, null);
        if(response.isSuccess()){
            result = parseResponse(response);
            if(result != null && result.getError() == 0){
                saveCache(result, params);
            }
            return result;
        }else{
            return null;
        }
    }

    @Override
    protected void onResult(ResultModel<T> result) {
        super.onResult(result);
        this.task = null;
    }

    @Override
    public void cancel() {
        super.cancel();
        if(task != null) {
            task.cancel(true);
        }
    }

    protected abstract ResultModel<T> parseResponse(HttpService.HttpResponse response);

    protected abstract String getUrl();

    /**
     * Returning null here makes every fetch go to the server.
     */
    protected ResultModel<T> readCache(Map<String, Object> params) {
        return null;
    }

    protected void saveCache(ResultModel<T> result, Map<String, Object> params) {

    }

    protected File getCacheFile() {
        return null;
    }
}
