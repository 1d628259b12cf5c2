/*
 * Defines the contract for an HTTP client: method-name constants, a callback for async results, a
 * cancellable request handle and a response wrapper that decodes the body. The async request
 * methods take a URL, parameter and header maps and a ResponseCallback, and return a RequestHandle
 * the caller can cancel or query. executeSync returns an HttpResponse directly, and callers read
 * it through getText or the Gson-based getObject methods. Parameter keys beginning with "$$", such
 * as IGNORED_ERROR_KEY, are control entries: RequestManager reads them, and its query and JSON
 * helpers drop them.
 */
package com.obdedex.com.api.http;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求接口
 */
public interface HttpService {

    /**
     * Lower-case method names, passed as the method argument of executeSync, requestEntity and
     * requestTyped.
     */
    String POST = "post";
    String GET = "get";
    String PUT = "put";
    String DELETE = "delete";
    String PATCH = "patch";
    String OPTIONS = "options";
    String HEAD = "head";

    /**
     * 忽略错误码
     * 多个错误码之间用逗号分隔
     * 如404忽略则需要添加："$$ignored-error"="404"
     */
    String IGNORED_ERROR_KEY = "$$ignored-error";

    /**
     * 请求回调接口
     */
    interface ResponseCallback<Result> {
        /**
         * Every callback shown in this document returns null, or passes on the handle returned by
         * the callback it wraps.
         */
        RequestHandle onSuccess(Result result);

        /**
         * statusCode may be an HTTP status, or an application error code when a loader unwraps a
         * result envelope, as EventDataLoader does.
         */
        RequestHandle onError(String errMsg, int statusCode);
    }

    interface RequestHandle {
        /**
         * 设置代理
         */
        void setDelegate(RequestHandle delegate);

        /**
         * 请求是否已完成
         */
        boolean isFinished();

        /**
         * 获取请求的KEY，如果设置过代理的情况下，则返回代理详细的KEY
         */
        String getKey();

        /**
         * 取消请求，包括代理的详细
         */
        void cancel();

        /**
         * 请求是否已经取消
         * 设置过代理的情况下，则反回代理详细是否取消
         */
        boolean isCancelled();

    }

    /**
     * Forwards every handle operation to an optional delegate. With no delegate it reports itself
     * cancelled and finished, returns a null key, and cancel does nothing.
     */
    abstract class DelegatingRequestHandle implements RequestHandle {

        private RequestHandle delegate;

        @Override
        public void cancel() {
            if (delegate != null) {
                delegate.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            // A handle with no delegate counts as cancelled, so callers see an unstarted handle as
            // dead.
            return delegate == null || delegate.isCancelled();
        }

        @Override
        public boolean isFinished() {
            return delegate == null || delegate.isFinished();
        }

        @Override
        public String getKey() {
            return delegate != null ? delegate.getKey() : null;
        }

        /**
         * Delegates form a chain and each new one is added at the far end. For example,
         * A.setDelegate(B) followed by A.setDelegate(C) calls B.setDelegate(C), so A still
         * forwards to B and B forwards to C.
         */
        @Override
        public void setDelegate(RequestHandle delegate) {
            if (this.delegate != null) {
                this.delegate.setDelegate(delegate);
            } else {
                this.delegate = delegate;
            }
        }
    }


    /**
     * HTTP 响应对象
     */
    class HttpResponse {
        /**
         * 返回的数据
         */
        public final byte[] body;
        /**
         * 服务器返回的头
         */
        public final Map<String, String> headers;
        /**
         * 是否来自缓存
         */
        public final boolean fromCache;
        /**
         * 请求服务器的状态码
         */
        public final int statusCode;
        /**
         * 请求(包含读取数据)耗费的时间
         */
        public final long elapsed;
        /**
         * 服务器未能正确响应请求，便会引发错误
         */
        public Throwable error;
        /**
         * Caches the decoded body, so decoding happens once per response.
         */
        private String text;

        /**
         * 返回一个错误
         */
        public HttpResponse(Throwable error) {
            // An error response has status 0, a null body and null headers, so isSuccess is false
            // and getText returns null.
            this(0, null, null, false, 0);
            this.error = error;
        }

        /**
         * @param statusCode 请求服务器的状态码
         * @param data       返回的数据
         * @param headers    服务器返回的头
         * @param fromCache  是否来自缓存
         * @param elapsed    请求(包含读取数据)耗费的时间
         */
        public HttpResponse(int statusCode, byte[] data, Map<String, String> headers, boolean fromCache, long elapsed) {
            this.statusCode = statusCode;
            this.body = data;
            this.headers = headers;
            this.fromCache = fromCache;
            this.elapsed = elapsed;
        }

        public String getText() {
            // A null return here feeds the getObject methods, which then give their default value.
            if (error != null || body == null) {
                return null;
            }
            if (text != null) {
                return text;
            }
            //Content-Type: application/json;charset=utf-8
            //Content-Type: image/gif
            String charset = "UTF-8";
            // Headers must be non-null whenever body is set, because they are read here without a
            // check.
            String contentType = headers.get("Content-Type");
            if (contentType != null) {
                // For "application/json;charset=utf-8", splitting gives ["application/json",
                // "charset=utf-8"]. Part 1 splits into ["charset", "utf-8"], so charset becomes
                // "utf-8". The match is case-sensitive, and without a charset parameter UTF-8
                // stays.
                String[] params = contentType.split(";");
                for (int i = 1; i < params.length; i++) {
                    String[] ss = params[i].trim().split("=");
                    if (ss.length == 2 && ss[0].equals("charset")) {
                        charset = ss[1];
                    }
                }
            }
            try {
                text = new String(body, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An unknown charset name falls back to the platform default encoding instead of
                // failing.
                text = new String(body);
            }
            return text;
        }

        /**
         * Returns defaultValue when the text cannot be parsed or reads as null, as a null body does.
         */
        public <T> T getObject2(Class<T> type, T defaultValue) {
            Gson gson = GsonProvider.getGson();
            String json = getText();
            try {
                T value = gson.fromJson(json, type);
                return value != null ? value : defaultValue;
            } catch (Exception e) {
                // Parse failures here are logged at warning level, while getObjectOfType logs them
                // at debug level.
                Log.w("HttpClient$Response", "getObject(Class) error", e);
                return defaultValue;
            }
        }

        /** The name most callers use for getObject2. */
        public <T> T getObject(Class<T> type, T defaultValue) {
            return getObject2(type, defaultValue);
        }

        /**
         * Like getObject2 but for generic types. A parse failure is logged at debug level and
         * gives defaultValue.
         */
        public <T> T getObjectOfType(TypeToken<T> typeToken, T defaultValue) {
            Gson gson = GsonProvider.getGson();
            String json = getText();
            try {
                // The TypeToken keeps the full generic type, for example a List of a model class,
                // which a plain Class cannot carry.
                T value = gson.fromJson(json, typeToken.getType());
                return value != null ? value : defaultValue;
            } catch (Exception e) {
                LogHelper.Logger.d("HttpClient$Response", "getObject(TypeToken) error", e);
                return defaultValue;
            }
        }

        public boolean isSuccess() {
            // Only 2xx counts as success: 304 or any error response with status 0 gives false.
            return statusCode >= 200 && statusCode < 300;
        }
    }

    /**
     * 取消所有请求
     */
    void cancelAll();

    /**
     * 是否处于空闲状态
     */
    boolean isIdle();

    /**
     * 取消指定某些请求
     */
    void cancel(String conditions);

    HttpResponse executeSync(String method, String url, Map<String, Object> params, Map<String, Object> headers);

    RequestHandle loadBitmap(String url, int maxWidth, int maxHeight, final ResponseCallback<Bitmap> cb);

    RequestHandle requestString(String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<String> responseCallback);

    RequestHandle requestJson(String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<JSONObject> responseCallback);

    <T> RequestHandle requestList(Class<? extends ListResultModel<T>> type, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<ListResultModel<T>> responseCallback);

    <T> RequestHandle requestObject(Class<? extends T> type, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<? super T> responseCallback);

    <T> RequestHandle requestEntity(String method, String url, Map<String, Object> params, Map<String, Object> headers, Class<? extends T> type, ResponseCallback<? super T> responseCallback);

    <T> RequestHandle requestTyped(String method, String url, Map<String, Object> params, Map<String, Object> headers, Class<? extends T> type, ResponseCallback<? super T> responseCallback);
}
