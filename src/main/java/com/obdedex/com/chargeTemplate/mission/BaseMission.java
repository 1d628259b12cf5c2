/*
 * Runs one HTTP request per call, either a model fetch or a post, built from the subclass's URL,
 * parameters, headers and result class, and hands the result to a ModelCallBack. The task handle
 * and the cancelled flag are shared by both request methods: each new request resets the flag and
 * replaces the stored task, and cancel stops the stored task and mutes any callback that arrives
 * afterwards.
 */
package com.obdedex.com.chargeTemplate.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMission<T> {

    private HttpClient.Task mTask;
    /**
     * Checked in every callback so a response or error arriving after cancel is dropped instead of
     * reaching the ModelCallBack.
     */
    private boolean mCancelled;

    public void cancel(){
        mCancelled = true;
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    public void loadData(final ModelCallBack<T> mCallback){
        mCancelled = false;
        // getClazz tells the client which type to build the response body as; the returned task is
        // kept so cancel can stop it.
        mTask = Api.getHttpClient().getModel(getClazz(), getUrl(), getParams(),getHeaders(), new HttpClient.Callback<T>() {
            @Override
            public HttpClient.Task onResponse(T data) {
                if(!mCancelled){
                    mCallback.showModel(data);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                if(!mCancelled){
                    mCallback.onError(code,msg);
                }
                return null;
            }
        });
    }

    public void postData(final ModelCallBack<T> mCallback){
        mCancelled = false;
        // Same flow as loadData, but sent as a "post" with the parameters as its data.
        mTask = Api.getHttpClient().sendData("post",getUrl(), getParams(),getHeaders(), getClazz(), new HttpClient.Callback<T>() {
            @Override
            public HttpClient.Task onResponse(T data) {
                if(!mCancelled){
                    mCallback.showModel(data);
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String msg, int code) {
                if(!mCancelled){
                    mCallback.onError(code,msg);
                }
                return null;
            }
        });
    }

    protected abstract String getUrl();

    protected abstract HashMap<String, Object> getParams();

    protected abstract Class<T> getClazz();

    protected abstract Map<String, Object> getHeaders();

}
